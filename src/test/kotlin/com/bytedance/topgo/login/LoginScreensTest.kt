/*
 * Exercises the sign-in screens as the app reaches them. Setup registers one account and writes
 * activate_host and activate_name directly, so SplashActivity skips activation. Tests cover the
 * first version's account-then-password path and an agreement link. On the second version they
 * cover an SMS second factor and a password reset by SMS code. Screens are chained through started
 * and openNext, which take the intent one activity started and build the next activity from it;
 * idleUntil polls while the main looper runs.
 */
package com.bytedance.topgo.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import backend.LoginRoutes
import backend.StandInServer
import com.bytedance.topgo.loginv2.activity.LoginV2ForgetPwdMfaActivity
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.activity.LoginV2ResetPwdActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.view.PasswordEditText
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The sign-in jobs through the sign-in screens as the app opens them (activated, nobody signed in). */
@RunWith(RobolectricTestRunner::class)
@Suppress("UNCHECKED_CAST")
class LoginScreensTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer(0).start()
        server.state.addAccount(USER, PASSWORD, "Erin Example", "erin@example.org", "13600000000")
        // Writing both activation keys here puts the app past activation without the activation
        // screen.
        AppConfig.putString("activate_host", server.baseUrl())
        AppConfig.putString("activate_name", server.state.companyName)
    }

    @After
    fun stop() {
        server.stop()
        // the app-wide "code just sent" times would hold back later tests' codes for a minute
        com.bytedance.topgo.TopGoApplication.lastMobileCodeSentAt = 0L
        com.bytedance.topgo.TopGoApplication.lastEmailCodeSentAt = 0L
    }

    @Test
    fun accountAndPasswordOpenTheHomeScreen() {
        val login = openSignIn("com.bytedance.topgo.activity.LoginActivity")
        // the company's agreements are listed once the server answered
        idleUntil("agreements") { login.shows("User Agreement") }
        login.type(R.id.et_login_account, USER)
        login.tap(R.id.login_btn_next)
        // the agreements are asked for first; agreeing ticks them, Next then goes on
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        login.tap(R.id.login_btn_next)

        idleUntil("password page") { login.findViewById<View>(R.id.et_login_password) != null }
        login.type(R.id.et_login_password, "not-the-password")
        login.tap(R.id.login_btn_login)
        // The wrong password keeps the password page open, so the right one goes into the same
        // field.
        idleUntil("wrong password") { ShadowToast.getTextOfLatestToast() == "Wrong account or password" }

        login.type(R.id.et_login_password, PASSWORD)
        login.tap(R.id.login_btn_login)
        assertHomeOpened(login)
    }

    @Test
    fun tappingAnAgreementsNameOpensItsPage() {
        val login = openSignIn("com.bytedance.topgo.activity.LoginActivity")
        val row = login.findViewById<TextView>(R.id.tv_privacy2)
        // Re-reads the first ClickableSpan over the row's whole text on each call; the row has no
        // spans until the agreements have loaded.
        val link = { (row.text as? Spanned)?.let { it.getSpans(0, it.length, ClickableSpan::class.java).firstOrNull() } }
        idleUntil("agreement links") { link() != null }
        assertEquals("Privacy Policy", row.text.toString())
        // Invoking the span's onClick runs the link handler without simulating a touch on the
        // text.
        link()!!.onClick(row)
        val opened = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The page address is the activated host plus the agreement path, e.g. base URL +
        // "/h5/agreement/2" for the Privacy Policy row.
        assertEquals(server.baseUrl() + "/h5/agreement/2", opened.dataString)
    }

    @Test
    fun aSecondFactorBySmsCodeThroughTheMfaScreen() {
        useSecondVersion()
        // A "mobile" second factor for this account makes sign-in go on to the MFA screen after
        // the password.
        LoginRoutes.of(server).secondFactors[USER] = listOf("mobile")
        val login = openSignIn(V2)
        signInV2(login, PASSWORD)

        val mfa = openNext(login, LoginV2MfaActivity::class.java)
        mfa.tap(R.id.tv_get_code)
        // sentCodes is keyed "user/channel", here "$USER/mobile".
        idleUntil("sms code sent") { server.state.sentCodes["$USER/mobile"] != null }
        mfa.type(R.id.et_code_input, "000000")
        mfa.tap(R.id.login_btn_verify)
        idleUntil("wrong code") { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        mfa.tap(R.id.tv_get_code)
        idleUntil("sms code sent again") { server.state.sentCodes["$USER/mobile"] != null }
        // The code typed is whatever sentCodes holds for the key at this point.
        mfa.type(R.id.et_code_input, server.state.sentCodes["$USER/mobile"])
        mfa.tap(R.id.login_btn_verify)
        assertHomeOpened(mfa)
    }

    @Test
    fun aForgottenPasswordIsResetByAnSmsCode() {
        useSecondVersion()
        val login = openSignIn(V2)
        idleUntil("password page") { login.findViewById<View>(R.id.tv_forget_password) != null }
        login.tap(R.id.tv_forget_password)

        val forget = openNext(login, LoginV2ForgetPwdMfaActivity::class.java)
        forget.type(R.id.et_phone_input, "13600000000")
        forget.tap(R.id.tv_get_code)
        // the answer (with the sign-in's cookie) has reached the app: the countdown runs
        idleUntil("sms code sent") { server.state.sentCodes["$USER/mobile"] != null && !forget.findViewById<View>(R.id.tv_get_code).isEnabled }
        forget.type(R.id.et_code_input, server.state.sentCodes["$USER/mobile"])
        forget.tap(R.id.login_btn_login)

        val reset = openNext(forget, LoginV2ResetPwdActivity::class.java)
        reset.type(R.id.et_password, "short")
        reset.type(R.id.et_password_confirm, "short")
        reset.tap(R.id.btn_confirm)
        // The five-character password is rejected on the screen itself: the error must be visible
        // right after the tap, with no waiting.
        assertEquals(View.VISIBLE, reset.findViewById<View>(R.id.tv_password_error).visibility)
        reset.type(R.id.et_password, NEW_PASSWORD)
        reset.type(R.id.et_password_confirm, NEW_PASSWORD)
        reset.tap(R.id.btn_confirm)
        idleUntil("changed") { ShadowToast.getTextOfLatestToast() == reset.getString(R.string.login_v2_change_pwd_success_tips) }

        // back on the sign-in screen, the new password signs in
        val again = openNext(reset, Class.forName(V2) as Class<FragmentActivity>)
        signInV2(again, NEW_PASSWORD)
        assertHomeOpened(again)
    }

    /**
     * Fills both fields and taps sign-in. If an AlertDialog is then showing, it is taken to be the
     * agreement prompt, accepted, and sign-in is tapped again. isShowing is checked because
     * getLatestDialog can return an older dialog.
     */
    private fun signInV2(login: Activity, password: String) {
        idleUntil("agreements") { login.shows("User Agreement") }
        idleUntil("password page") { login.findViewById<View>(R.id.et_login_password) != null }
        login.type(R.id.et_login_account, USER)
        login.type(R.id.et_login_password, password)
        login.tap(R.id.login_btn_login)
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        if (dialog != null && dialog.isShowing) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            login.tap(R.id.login_btn_login)
        }
    }

    private fun useSecondVersion() {
        // With "v1" set on the server, SplashActivity routes to LoginV2Activity in these tests.
        LoginRoutes.of(server).loginVersion = "v1"
    }

    /**
     * Building the screen from the exact started intent carries the previous screen's extras into
     * it.
     */
    private fun <T : Activity> openNext(from: Activity, screen: Class<T>): T =
        Robolectric.buildActivity(screen, started(from, screen.name)).setup().get()

    /** The intent [from] started for [screen] (other screens it started are passed over). */
    private fun started(from: Activity, screen: String): Intent {
        var next: Intent? = null
        // Each poll takes one started intent and drops any not for screen; the "?: next" keeps an
        // earlier match, so a later start for another screen cannot reset it to null.
        idleUntil(screen) { next = shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == screen } ?: next; next != null }
        return next!!
    }

    /**
     * PasswordEditText gets its own branch; any other view must be an EditText, or the cast
     * throws.
     */
    private fun Activity.type(id: Int, text: String?) = when (val v = findViewById<View>(id)) {
        is PasswordEditText -> v.setText(text)
        else -> (v as EditText).setText(text)
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * Depth-first search of the window for a TextView whose text contains the string, stopping at
     * the first hit.
     */
    private fun Activity.shows(text: String): Boolean {
        fun walk(v: View): Boolean = (v is TextView && v.text.contains(text)) ||
            (v is android.view.ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) })
        return walk(window.decorView)
    }

    /**
     * Wraps the shared idleUntil with a 15-second limit and appends the latest toast to the
     * failure, so a timeout also shows what the app last reported.
     */
    private fun idleUntil(what: String, done: () -> Boolean) = try {
        idleUntil(what, 15_000, done)
    } catch (e: AssertionError) {
        throw AssertionError("${e.message}; last toast: ${ShadowToast.getTextOfLatestToast()}", e)
    }

    /**
     * Success is checked three ways: MainActivity was started, lgn is true, and ur_full holds the
     * account's full name.
     */
    private fun assertHomeOpened(from: Activity) {
        started(from, MAIN)
        assertTrue(AppConfig.getBoolean("lgn"))
        assertEquals("Erin Example", AppConfig.getString("ur_full"))
        // the next start goes straight to the home screen
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MAIN, shadowOf(splash).nextStartedActivity.component!!.className)
    }


    private companion object {
        const val USER = "erin"
        const val PASSWORD = "Erin-Pass1"
        const val NEW_PASSWORD = "N3w-Password"
        const val V2 = "com.bytedance.topgo.loginv2.activity.LoginV2Activity"
        const val MAIN = "com.bytedance.topgo.activity.MainActivity"
    }
}
