/*
 * Drives the activation screen under Robolectric against a fresh StandInServer for each test. Each
 * test opens SplashActivity, follows the intent it starts to ActivateActivity, and types either
 * the server's activation code or its base URL. Success is judged by the activate_host and
 * activate_name values the app writes to AppConfig and by which activity starts next. waitFor runs
 * the main looper between checks, so server answers posted back to the UI thread get handled.
 * Before each test, gateway_host is pointed at the new server.
 */
package com.bytedance.topgo.login

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.LoginRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.ActivateActivity
import com.bytedance.topgo.activity.LoginActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig

/** J01: a fresh install is activated for the company by its code or its server's address, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ActivationTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        // A new server per test gives each test the server's initial accounts and routes;
        // gateway_host must be written before any activity is built.
        server = StandInServer(0).start()
        // the service gateway that resolves activation codes is the stand-in
        AppConfig.putString("gateway_host", server.baseUrl())
    }

    @After
    fun stop() = server.stop()

    @Test
    fun theCompanysCodeActivatesTheAppAndOpensSignIn() {
        val activity = openActivation()
        val code = activity.findViewById<ClearIconEditText>(R.id.et_activate_code)
        val button = activity.findViewById<LoadingButton>(R.id.btn_activate)

        // An empty code must be rejected with the input-hint toast before anything else is
        // checked.
        button.performClick()
        assertEquals(activity.getString(R.string.activate_input_hint), ShadowToast.getTextOfLatestToast())

        // the company's agreements are listed once the server answered
        waitFor { texts(activity.window.decorView).any { it.contains("I agree to the User Agreement") }.takeIf { it } }
        code.setText("wrong-code")
        button.performClick()
        // the company's agreements come first
        val agreement = ShadowDialog.getLatestDialog() as AlertDialog
        // Accepting the agreement dialog is what submits the code; the rejection arrives later as
        // a toast, hence the wait.
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Unknown activation code" }
        // The failed attempt must leave activate_host null or empty.
        assertTrue(AppConfig.getString("activate_host").isNullOrEmpty())

        // The agreements are already accepted here. waitFor passes over the loading dialog (not an
        // AlertDialog and without the company name) until the confirmation naming the company is
        // the latest showing dialog.
        code.setText(server.state.activationCode)
        button.performClick()
        // the loading dialog shows first; the confirmation names the company
        val confirm = waitFor {
            (ShadowDialog.getLatestDialog() as? Dialog)?.takeIf { it.isShowing && it !is AlertDialog && texts(it).any { t -> t.contains(server.state.companyName) } }
        }
        // The confirmation's positive control is its own view found by id, not an AlertDialog
        // button.
        confirm.findViewById<TextView>(R.id.btn_dialog_positive).performClick()

        assertEquals(server.baseUrl(), AppConfig.getString("activate_host"))
        assertEquals(server.state.companyName, AppConfig.getString("activate_name"))
        // nextStartedActivity takes the earliest recorded start, so this is the first screen
        // ActivateActivity launched.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals("com.bytedance.topgo.activity.LoginActivity", next.component!!.className)
    }

    /** The server's address activates the app for the company it names, shown on the sign-in screen. */
    @Test
    fun theServersAddressActivatesTheAppForItsCompany() {
        val next = activateByAddress()
        assertEquals(server.baseUrl(), AppConfig.getString("activate_host"))
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        waitFor { login.shows(server.state.companyName).takeIf { it } }
    }

    /** A company on the second sign-in version: the first screen hands over to it, as the next start does. */
    @Test
    fun theServersSignInVersionOpensTheSecondVersion() {
        // With loginVersion "v1" on the server, LoginActivity must start LOGIN_V2 and finish
        // itself.
        LoginRoutes.of(server).loginVersion = "v1"
        val first = Robolectric.buildActivity(LoginActivity::class.java, activateByAddress()).setup().get()
        started(first, LOGIN_V2)
        assertTrue(first.isFinishing)
        // A fresh SplashActivity shows that the choice persists: the next start goes straight to
        // the second version.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LOGIN_V2, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    /** Types the stand-in's address, agrees to the agreements; the sign-in screen it opens. */
    private fun activateByAddress(): Intent {
        val activity = openActivation()
        waitFor { texts(activity.window.decorView).any { it.contains("I agree to the User Agreement") }.takeIf { it } }
        activity.findViewById<ClearIconEditText>(R.id.et_activate_code).setText(server.baseUrl())
        activity.findViewById<LoadingButton>(R.id.btn_activate).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Returns the intent ActivateActivity started for LOGIN_V1, so the caller can build that
        // screen from it.
        return started(activity, LOGIN_V1)
    }

    /**
     * Also asserts that an unactivated install's splash routes to ActivateActivity, then builds
     * that screen from the same intent.
     */
    private fun openActivation(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(ActivateActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ActivateActivity::class.java, intent).setup().get()
    }

    /**
     * A dialog's texts come from its own window's decor view, because dialogs are not in the
     * activity's view tree.
     */
    private fun texts(dialog: Dialog): List<String> = texts(dialog.window!!.decorView)

    /**
     * Depth-first walk that collects every TextView's text, buttons and edit fields included since
     * they extend TextView; callers only test contains, so order does not matter.
     */
    private fun texts(root: android.view.View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: android.view.View) {
            if (v is TextView) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * Polls for up to 30 seconds of wall time. Each round idles the main looper, then returns the
     * check's result unless it is null or false. One last check after the deadline must be
     * non-null, or the test fails with "timed out".
     */
    private fun <T> waitFor(check: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            check()?.let { if (it != false) return it }
            // The sleep lets the app's background network work progress between idles.
            Thread.sleep(20)
        }
        val last = check()
        assertNotNull("timed out", last)
        return last!!
    }
}
