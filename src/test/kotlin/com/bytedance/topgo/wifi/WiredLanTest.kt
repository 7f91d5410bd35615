/*
 * Runs WiredLanActivity against a test server started signed-in for each test. openScreen holds
 * back the server's Wi-Fi setting reply on a latch until the activity is built. When asked, it
 * also removes the screen's observers of the view model's wifiSetting, so the reply does not reach
 * the screen's check. Without that removal, the test expects the licence toast and finish. With
 * it, the test calls the private initViews by reflection and drives the account, mask, copy and
 * reset views.
 */
package com.bytedance.topgo.wifi

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import backend.StandInServer
import backend.WifiRoutes
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.WiredLanActivity
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.viewmodel.EmployeeWifiViewModel
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The wired network screen against the stand-in, whose wired licence is never active: the screen
 * shows the app's licence message and closes; behind that check (initViews with the account the
 * server sent) it shows, copies, shows/hides and resets the password.
 */
@RunWith(RobolectricTestRunner::class)
class WiredLanTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
    }

    @After
    fun stop() {
        server.stop()
    }

    /** Opens the screen; [pastTheCheck] takes the licence check (the setting observer) off first. */
    private fun openScreen(pastTheCheck: Boolean = false): Pair<WiredLanActivity, EmployeeWifiViewModel> {
        // The settings answer waits until the screen is up (and, past the check, its check is off).
        val answer = CountDownLatch(1)
        // Overrides the setting route. The handler blocks for up to 10 s until countDown releases
        // it.
        server.route("GET", "/api/v1/wifi/setting") { r -> answer.await(10, TimeUnit.SECONDS); WifiRoutes.setting(server, r) }
        val screen = Robolectric.buildActivity(WiredLanActivity::class.java).setup().get()
        // The view model is held by a lazy delegate whose backing field is mViewModel$delegate.
        // Reading that field by reflection gets the instance the activity uses.
        val field = WiredLanActivity::class.java.getDeclaredField("mViewModel\$delegate").apply { isAccessible = true }
        // Lazy.value creates the instance if it has not been created yet.
        val vm = (field.get(screen) as Lazy<*>).value as EmployeeWifiViewModel
        // Observers are removed before the answer is released, so the screen's observer never sees
        // the setting.
        if (pastTheCheck) vm.wifiSetting.removeObservers(screen)
        // The answer is released only after the observer step, so the reply cannot arrive before
        // it.
        answer.countDown()
        idleUntil("wifi setting") { vm.wifiSetting.value != null }
        return screen to vm
    }

    @Test
    fun theWiredLicenceNotActiveShowsTheMessageAndCloses() {
        val (screen, _) = openScreen()
        assertEquals(TopGoApplication.instance.getString(R.string.license_wired_expired_tips), ShadowToast.getTextOfLatestToast())
        // isFinishing is true once finish has been called.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun behindTheCheckTheAccountIsShownCopiedRevealedAndItsPasswordReset() {
        val (screen, vm) = openScreen(pastTheCheck = true)
        val wired: WifiSettingBean.EmployeeSetting = vm.wifiSetting.value!!.wiredSetting
        val oldPassword = WifiRoutes.of(server).wiredPassword("alice")
        // The server's password for alice reaches the view model unchanged.
        assertEquals(oldPassword, wired.password)
        // initViews is private, so it is called by reflection with the wired setting.
        WiredLanActivity::class.java.getDeclaredMethod("initViews", WifiSettingBean.EmployeeSetting::class.java)
            .apply { isAccessible = true }.invoke(screen, wired)

        assertEquals("alice", screen.findViewById<TextView>(R.id.tv_wifi_account).text.toString())
        val password = screen.findViewById<TextView>(R.id.tv_wifi_password)
        // The password starts hidden: the text is empty and the mask view is shown.
        assertEquals("", password.text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_pwd_mask).visibility)

        screen.findViewById<View>(R.id.iv_show_password).performClick()
        assertEquals(oldPassword, password.text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_pwd_mask).visibility)
        // A second tap hides the password again.
        screen.findViewById<View>(R.id.iv_show_password).performClick()
        assertEquals("", password.text.toString())

        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        screen.findViewById<View>(R.id.iv_copy_password).performClick()
        assertEquals(oldPassword, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // btn_mode1 copies the account and password together as formatted text.
        screen.findViewById<View>(R.id.btn_mode1).performClick()
        assertEquals(screen.getString(R.string.wired_account_pwd_text, "alice", oldPassword), clipboard.primaryClip!!.getItemAt(0).text.toString())

        screen.findViewById<View>(R.id.tv_reset).performClick()
        // Takes the last shown dialog that has a positive button, skipping any other dialogs shown
        // earlier.
        val dialog: Dialog = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.btn_dialog_positive) != null }
        dialog.findViewById<View>(R.id.btn_dialog_positive).performClick()
        idleUntil("refreshed password") { vm.refreshPasswordResult.value != null }
        val newPassword = WifiRoutes.of(server).wiredPassword("alice")
        // The reset must change the server's password, and the result must carry the new one.
        assertNotEquals(oldPassword, newPassword)
        assertEquals(newPassword, vm.refreshPasswordResult.value!!.wiredSetting.password)
        // showedToast checks every toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.wired_reset_password_success)))
    }
}
