/*
 * Exercises the guest Wi-Fi screens against a test server started signed-in for each test.
 * openGuestWifi builds GuestWifiApplyActivity and returns it with its activity-scoped
 * GuestWifiViewModel, the state that the fragments and the tests share. openAccountPage then
 * creates the user's own account from the empty page, so the container switches to
 * GuestWifiInfoFragment. Tests act through the view model or through views of the laid-out record
 * list, poll with idleUntil for server replies, and check the results against the guests the
 * server recorded.
 */
package com.bytedance.topgo.wifi

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import backend.StandInServer
import backend.WifiRoutes
import com.bytedance.topgo.activity.GuestWifiApplyActivity
import com.bytedance.topgo.activity.GuestWifiPasswordActivity
import com.bytedance.topgo.fragment.GuestWifiInfoFragment
import com.bytedance.topgo.fragment.GuestWifiNoInfoFragment
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Guest Wi-Fi from just behind its licence check (DeepLinkRouter checks it before it opens the
 * page; the stand-in's guest licence is never active): the empty page creates the user's own
 * guest account, a visitor's application shows up in the records and its account is shared; the
 * visitor form refuses an empty field with its own message, and a record's "apply again" refills it.
 */
@RunWith(RobolectricTestRunner::class)
class GuestWifiTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun openGuestWifi(): Pair<GuestWifiApplyActivity, GuestWifiViewModel> {
        val screen = Robolectric.buildActivity(GuestWifiApplyActivity::class.java).setup().get()
        // Waits for whichever fragment the container holds to have a view.
        idleUntil("guest page") { screen.supportFragmentManager.findFragmentById(R.id.guest_wifi_container)?.view != null }
        // Keyed to screen, so this is the same view model instance the screen's fragments get.
        return screen to ViewModelProvider(screen)[GuestWifiViewModel::class.java]
    }

    @Test
    fun theEmptyPageCreatesTheUsersOwnGuestAccount() {
        val (screen, vm) = openGuestWifi()
        // With no guests on the server, the container holds the empty page; the cast fails
        // otherwise.
        val page = screen.supportFragmentManager.findFragmentById(R.id.guest_wifi_container) as GuestWifiNoInfoFragment
        assertEquals("Example-Guest", page.requireView().findViewById<TextView>(R.id.tv_guest_wifi_name).text.toString())

        // The second action on the empty page applies for the user's own account.
        page.requireView().findViewById<View>(R.id.tv_guest_second_action).performClick()
        idleUntil("own account") { vm.mApplyResult.value != null }
        val created = WifiRoutes.of(server).guests.single()
        assertEquals(created.account, vm.mApplyResult.value!!.account)
        assertEquals(created.password, vm.mApplyResult.value!!.password)
        // The user's own account has no mobile, which is how later checks tell it apart from
        // visitors' accounts.
        assertNull(created.mobile)
    }

    @Test
    fun aVisitorsApplicationIsListedInTheRecords() {
        val page = openAccountPage()
        val vm = page.getViewModel()
        // Expiry in epoch seconds, four hours ahead; it must come back unchanged as the record's
        // expiration.
        val endAt = System.currentTimeMillis() / 1000 + 4 * 3600
        vm.applyGuestWifi("+86 13800000001", endAt, 1, 1)
        // Records with a mobile belong to visitors; the own account created by openAccountPage has
        // none.
        idleUntil("the visitor in the records on the page") { page.mPresenter!!.records.any { it.mobile != null } }
        val record = page.mPresenter!!.records.single { it.mobile != null }
        assertEquals("+86 13800000001", record.mobile)
        // The visitor's account is the last one the server created, after the own account.
        assertEquals(WifiRoutes.of(server).guests.last().account, record.account)
        assertEquals(endAt, record.expiration)
    }

    @Test
    fun aGuestAccountIsSharedWithTheVisitor() {
        val (screen, vm) = openGuestWifi()
        // Called directly with no own account created first, so the server's guests hold only this
        // visitor; single() below relies on that.
        vm.applyGuestWifi("+86 13800000002", System.currentTimeMillis() / 1000 + 3600, 1, 1)
        idleUntil("visitor account") { vm.mApplyResult.value != null }
        // Loads records into mRecords, which is polled on the next line.
        vm.getRcords(20, 0)
        idleUntil("records") { vm.mRecords.value != null }
        val record = vm.mRecords.value!!.items.single()

        // start only records the intent on screen. The test builds the password activity from that
        // intent itself.
        GuestWifiPasswordActivity.start(screen, record)
        val page = Robolectric.buildActivity(GuestWifiPasswordActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        page.findViewById<View>(R.id.btn_guest_share).performClick()

        // The share button starts a chooser; the text is carried by the intent it wraps.
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        val guest = WifiRoutes.of(server).guests.single()
        // The shared text is the format string filled with the guest SSID and the account and
        // password the server stored.
        assertEquals(page.getString(R.string.guest_wifi_account_pwd_text, "Example-Guest", guest.account, guest.password), text)
    }

    @Test
    fun afterTheScreenIsRecreatedEachRecordIsListedOnce() {
        // The controller is kept so the same activity can be recreated later.
        val controller = Robolectric.buildActivity(GuestWifiApplyActivity::class.java).setup()
        idleUntil("guest page") { controller.get().supportFragmentManager.findFragmentById(R.id.guest_wifi_container)?.view != null }
        (controller.get().supportFragmentManager.findFragmentById(R.id.guest_wifi_container) as GuestWifiNoInfoFragment)
            .requireView().findViewById<View>(R.id.tv_guest_second_action).performClick()
        // Taken before recreation. A ViewModel survives recreate, so vm is also the instance the
        // rebuilt page uses.
        val vm = ViewModelProvider(controller.get())[GuestWifiViewModel::class.java]
        idleUntil("records") { vm.mRecords.value != null }
        // Kept by reference so the reload can be told apart from this first value.
        val shown = vm.mRecords.value

        // turning the phone rebuilds the page, which loads the records again from the start
        controller.recreate()
        var page: GuestWifiInfoFragment? = null
        idleUntil("records reloaded on the rebuilt page") {
            page = controller.get().supportFragmentManager.findFragmentById(R.id.guest_wifi_container) as? GuestWifiInfoFragment
            // !== compares identity, so the wait ends only once a new records object has been
            // posted.
            page?.view != null && vm.mRecords.value !== shown
        }
        // The page must list the server's accounts in the same order, each one once. Records
        // appended to the old list would show each account twice.
        assertEquals(WifiRoutes.of(server).guests.map { it.account }, page!!.mPresenter!!.records.map { it.account })
    }

    /** The account page after the user's own account is created, its list laid out. */
    private fun openAccountPage(): GuestWifiInfoFragment {
        val (screen, _) = openGuestWifi()
        (screen.supportFragmentManager.findFragmentById(R.id.guest_wifi_container) as GuestWifiNoInfoFragment)
            .requireView().findViewById<View>(R.id.tv_guest_second_action).performClick()
        var page: GuestWifiInfoFragment? = null
        idleUntil("account page") {
            page = screen.supportFragmentManager.findFragmentById(R.id.guest_wifi_container) as? GuestWifiInfoFragment
            page?.view != null
        }
        return page!!
    }

    /**
     * Lays the list out at 1080x4000 on each call so view holders exist. Position 0 is the form
     * and the records follow, hence record + 1 below.
     */
    private fun row(page: GuestWifiInfoFragment, position: Int): View {
        val list = page.mBinding.recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun anEmptyVisitorFieldIsRefusedWithTheFormsMessage() {
        val page = openAccountPage()
        val form = row(page, 0)
        // Clears earlier toasts so the checks read only the toasts from these clicks.
        ShadowToast.reset()
        form.findViewById<View>(R.id.btn_guest_wifi_apply).performClick()
        // An empty phone field is refused first.
        assertEquals(page.getString(R.string.guest_wifi_phone_wrong), ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.et_guest_phone).setText("13800000003")
        form.findViewById<View>(R.id.btn_guest_wifi_apply).performClick()
        // With a phone entered but no reason, the reason message comes next.
        assertEquals(page.getString(R.string.guest_wifi_reason_empty), ShadowToast.getTextOfLatestToast())
        // Waits for records, so the server count below is read after the page's own requests.
        idleUntil("records loaded") { page.mPresenter!!.records.isNotEmpty() }
        // only the user's own account: no visitor application was sent
        assertEquals(1, WifiRoutes.of(server).guests.size)
    }

    @Test
    fun applyAgainPutsTheRecordBackIntoTheForm() {
        val page = openAccountPage()
        var form = row(page, 0)
        form.findViewById<EditText>(R.id.et_guest_phone).setText("13800000004")
        // Position 2 is checked again after the form is refilled.
        form.findViewById<Spinner>(R.id.sp_guest_reason).setSelection(2)
        form.findViewById<View>(R.id.btn_guest_wifi_apply).performClick()
        idleUntil("visitor record") { page.mPresenter!!.records.any { it.mobile != null } }
        // This is the index in records; its row is one further down because the form sits at
        // position 0.
        val record = page.mPresenter!!.records.indexOfFirst { it.mobile != null }

        // the form is emptied by hand; "apply again" on the record fills it back for a new application
        form.findViewById<EditText>(R.id.et_guest_phone).setText("")
        row(page, record + 1).findViewById<View>(R.id.btn_guest_record_resend).performClick()
        // row() lays the list out again, so the form view is fetched anew instead of reusing the
        // old reference.
        idleUntil("form refilled") { row(page, 0).findViewById<EditText>(R.id.et_guest_phone).text.isNotEmpty() }
        form = row(page, 0)
        assertEquals(2, form.findViewById<Spinner>(R.id.sp_guest_reason).selectedItemPosition)
        form.findViewById<View>(R.id.btn_guest_wifi_apply).performClick()
        // Three guests: the own account and two visitor applications.
        idleUntil("second application") { WifiRoutes.of(server).guests.size == 3 }
        val visitors = WifiRoutes.of(server).guests.filter { it.mobile != null }
        // substringAfter drops everything up to the first space, which removes the country prefix
        // before the numbers are compared.
        assertEquals(listOf("13800000004", "13800000004"), visitors.map { it.mobile!!.substringAfter(" ") })
    }
}
