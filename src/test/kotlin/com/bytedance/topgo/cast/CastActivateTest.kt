package com.bytedance.topgo.cast

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import backend.CastRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.CastActivateActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.CastChooseRoomDialog

/** Binding a room device (as its scanned code opens the page) to a conference room. */
@RunWith(RobolectricTestRunner::class)
class CastActivateTest {
    /**
     * A new server is made in setUp for each test and stopped in tearDown, so no bound device
     * carries over from one test to the next.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startSignedIn()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /** The intent ScannerNativeActivity makes of a room device's code. */
    private fun scannedDevice(code: String): Intent {
        // Uri.getQueryParameter decodes percent escapes, so name=Box%20X1 becomes the extra "Box
        // X1", which the test reads back from the model field. A missing parameter gives a null
        // extra.
        val uri = Uri.parse(code)
        return Intent(RuntimeEnvironment.getApplication(), CastActivateActivity::class.java)
            .putExtra("device_sn", uri.getQueryParameter("sn"))
            .putExtra("device_mac", uri.getQueryParameter("mac"))
            .putExtra("device_name", uri.getQueryParameter("name"))
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out, so this forces a
     * 1000x2000 layout first. Every row is cast to TextView, and first throws when no laid-out row
     * has exactly that text.
     */
    private fun RecyclerView.tap(text: String) {
        measure(0, 0)
        layout(0, 0, 1000, 2000)
        (0 until childCount).map { getChildAt(it) as TextView }.first { it.text == text }.performClick()
    }

    @Test
    fun aScannedRoomDeviceIsBoundToTheChosenRoom() {
        // setup() takes the activity through create, start, resume and visible, so the fields read
        // below already show the intent's extras.
        val activity = Robolectric.buildActivity(
            CastActivateActivity::class.java, scannedDevice("corplink://cast_activate?sn=SN-7&mac=AA:BB:CC&name=Box%20X1")
        ).setup().get()
        assertEquals("Box X1", activity.findViewById<TextView>(R.id.tv_device_model).text.toString())

        // without a room the device is not bound
        activity.findViewById<TextView>(R.id.btn_confirm).performClick()
        // Confirming with no room chosen must show this toast. Whether the server has the binding
        // is checked only at the end.
        assertEquals(activity.getString(R.string.cast_activate_tips_name_none), ShadowToast.getTextOfLatestToast())

        // Tapping the location field opens the chooser, a fragment tagged cast_choose_room. Its
        // view exists only after the looper has run, hence the wait.
        activity.findViewById<TextView>(R.id.tv_location_info).performClick()
        var dialog: CastChooseRoomDialog? = null
        idleUntil("room chooser") {
            dialog = activity.supportFragmentManager.findFragmentByTag("cast_choose_room") as CastChooseRoomDialog?
            dialog?.view != null
        }
        val view = dialog!!.requireView()
        // The building is chosen before the room, the order in which the dialog's two lists are
        // used.
        view.findViewById<RecyclerView>(R.id.rv_cast_building).tap("SouthA")
        view.findViewById<RecyclerView>(R.id.rv_cast_room).tap("1F-101")
        // The location text joins building and room with a hyphen: SouthA and 1F-101 give
        // SouthA-1F-101.
        idleUntil("room chosen") { activity.findViewById<TextView>(R.id.tv_location_info).text == "SouthA-1F-101" }
        // The suggested device name is the location with -1 appended.
        assertEquals("SouthA-1F-101-1", activity.findViewById<TextView>(R.id.tv_device_name_info).text.toString())

        activity.findViewById<TextView>(R.id.btn_confirm).performClick()
        // The activity finishing marks that the bind request is done, so the server record is read
        // only after this.
        idleUntil("bound") { activity.isFinishing }
        val device = CastRoutes.of(server).devices["SN-7"]!!
        assertEquals("r101", device.roomId)
        assertEquals("AA:BB:CC", device.mac)
        assertEquals("SouthA-1F-101-1", device.name)
        // showedToast matches any toast shown during the test, not only the latest one.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.cast_activate_success_title)))
    }
}
