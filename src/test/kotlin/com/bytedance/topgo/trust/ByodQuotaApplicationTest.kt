/*
 * Runs an application for a larger trusted device quota through three screens against a
 * StandInServer, with TrustRoutes holding the server's applications per account. The test seeds
 * eleven rejected applications, opens DeviceRegisterActivity, follows its quota link to
 * BYODApplyQuotaActivity, submits a request, and then opens BYODApplyQuotaRecordsActivity from the
 * intent the submit started. Each next activity is built by hand from the intent the previous one
 * recorded, and every step waits until the screen has loaded what the next step needs.
 */
package com.bytedance.topgo.trust

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.StandInServer
import backend.TrustRoutes
import com.bytedance.topgo.activity.BYODApplyQuotaActivity
import com.bytedance.topgo.activity.BYODApplyQuotaRecordsActivity
import com.bytedance.topgo.activity.DeviceRegisterActivity
import com.bytedance.topgo.view.CustomSpinner
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Asking for more trusted devices from the trusted devices screen, then paging through the
 * application records (ten a page) against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ByodQuotaApplicationTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        // A fresh signed-in server for each test, stopped again in stop.
        server = startSignedIn()
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun appliesForMoreDevicesAndPagesThroughTheRecords() {
        // getOrPut makes the account's list if the server has none yet; the seeded entries are
        // then added to the same list the server serves.
        val earlier = TrustRoutes.of(server).applications.getOrPut("alice") { java.util.Collections.synchronizedList(ArrayList()) }
        // Eleven earlier records plus the one submitted below make twelve: a first page of ten and
        // a second of two.
        repeat(11) { i ->
            earlier.add(mutableMapOf("approval_time" to "2024-01-${10 + i} 09:00:00", "content" to "earlier $i", "quota" to 3, "status" to "REJECTED"))
        }
        val devices = Robolectric.buildActivity(DeviceRegisterActivity::class.java).setup().get()
        val more = devices.findViewById<TextView>(R.id.tv_right)
        // Waits for the link and for the device limit text, so the quota is loaded before the link
        // is clicked.
        idleUntil("quota link") { more.visibility == View.VISIBLE && devices.findViewById<TextView>(R.id.tv_device_limit).text.isNotEmpty() }
        more.performClick()
        val applyIntent = shadowOf(devices).nextStartedActivity
        assertEquals(BYODApplyQuotaActivity::class.java.name, applyIntent.component!!.className)

        val apply = Robolectric.buildActivity(BYODApplyQuotaActivity::class.java, applyIntent).setup().get()
        // The approval nodes showing means the form has loaded its data from the server.
        idleUntil("approval flow") { apply.findViewById<View>(R.id.layout_approval_nodes).visibility == View.VISIBLE }
        // quotas offered: 2 (current) .. 5; ask for 4
        apply.findViewById<CustomSpinner>(R.id.spinner_quota).setSelection(2)
        apply.findViewById<EditText>(R.id.et_reason).setText("A tablet for meetings")
        // Idling lets the selection and the reason settle in the form before submitting.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        apply.findViewById<Button>(R.id.btn_submit).performClick()
        // peek waits without taking the intent, which nextStartedActivity then takes.
        idleUntil("records opened") { shadowOf(apply).peekNextStartedActivity() != null }
        val recordsIntent = shadowOf(apply).nextStartedActivity
        assertEquals(BYODApplyQuotaRecordsActivity::class.java.name, recordsIntent.component!!.className)
        val mine = TrustRoutes.of(server).applications.getValue("alice")
        // 11 seeded plus 1 submitted gives 12 applications on the server.
        assertEquals(12, mine.size)
        assertEquals(4, mine.last()["quota"])
        assertEquals("A tablet for meetings", mine.last()["content"])

        val records = Robolectric.buildActivity(BYODApplyQuotaRecordsActivity::class.java, recordsIntent).setup().get()
        val list = records.findViewById<RecyclerView>(R.id.rv_apply_records)
        idleUntil("first page") { list.adapter!!.itemCount == 10 }
        // autoLoadMore asks for the next page as if the list had been scrolled to its end.
        records.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        idleUntil("second page") { list.adapter!!.itemCount == 12 }
        // newest first: the application just made heads the list
        list.measure(0, 0)
        // Measuring and laying out the list creates the view holder for position 0, which is only
        // then readable.
        list.layout(0, 0, 1080, 10000)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("A tablet for meetings", first.findViewById<TextView>(R.id.tv_record_content).text.toString())
    }
}
