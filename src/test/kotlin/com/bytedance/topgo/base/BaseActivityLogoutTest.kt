/*
 * Checks that a logout event posted on a BaseActivity's view model ends the session. A signed-in
 * flag and a session cookie are stored first. HostActivity exposes the BaseViewModel it creates,
 * so the test can set the logout LiveData directly. After the looper runs, the CommonDialog must
 * show the event's message. Its positive button must then clear the flag and both cookie stores,
 * start LoginActivity on a fresh task, finish the activity and dismiss the dialog.
 */
package com.bytedance.topgo.base

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.volcengine.corplink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import okhttp3.Cookie
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.CommonDialog

/**
 * A session the server ends reaches the screen as the view model's logout event; the screen's
 * sign-out dialog then signs the user out and returns to the sign-in screen.
 */
@RunWith(RobolectricTestRunner::class)
class BaseActivityLogoutTest {
    /**
     * The smallest BaseActivity that hands its view model back to the test through model.
     */
    class HostActivity : BaseActivity() {
        lateinit var model: BaseViewModel
        override fun initViewModel(): BaseViewModel {
            model = BaseViewModel(application as Application)
            return model
        }
    }

    @Test
    fun logoutEventSignsOutToTheSignInScreen() {
        AppConfig.putBoolean("lgn", true)
        val session = Cookie.Builder().name("session").value("s-1").domain("corp.example").build()
        AppConfig.saveCookie("session", session, true)
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        // The pair's first item is the message the dialog shows; the second is left null.
        activity.model.logout.value = Pair("Your account signed in elsewhere", null)
        // LiveData delivery and the dialog's show run on the main looper, so it is drained before
        // the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        assertTrue(dialog.isShowing)
        assertEquals("Your account signed in elsewhere",
            dialog.findViewById<TextView>(R.id.tv_dialog_message).text.toString())

        dialog.findViewById<TextView>(R.id.btn_dialog_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(AppConfig.containsKey("lgn"))
        // The cookie is checked through getCookie and again in the raw cookie store, so clearing
        // only one of them fails the test.
        assertNull(AppConfig.getCookie("session"))
        assertNull(AppConfig.getCookieKv().decodeString("session"))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.bytedance.topgo.activity.LoginActivity", next.component!!.className)
        // Masks the flags so only NEW_TASK and CLEAR_TASK are compared; both must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            next.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(activity.isFinishing)
        assertFalse(dialog.isShowing)
    }
}
