package com.bytedance.topgo.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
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
import com.bytedance.topgo.view.LoadingButton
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

/** Issue 5 through the sign-in screens as the app opens them (activated, nobody signed in). */
@RunWith(RobolectricTestRunner::class)
@Suppress("UNCHECKED_CAST")
class LoginScreensTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer(0).start()
        server.state.addAccount(USER, PASSWORD, "Erin Example", "erin@example.org", "13600000000")
        AppConfig.putString("activate_host", server.baseUrl())
        AppConfig.putString("activate_name", server.state.companyName)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun accountAndPasswordOpenTheHomeScreen() {
        val login = openSignIn("com.bytedance.topgo.activity.LoginActivity")
        // the company's agreements are listed once the server answered
        idleUntil("agreements") { texts(login.window.decorView).any { it.contains("User Agreement") } }
        login.findViewById<EditText>(R.id.et_login_account).setText(USER)
        login.findViewById<LoadingButton>(R.id.login_btn_next).performClick()
        // the agreements are asked for first; agreeing ticks them, Next then goes on
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        login.findViewById<LoadingButton>(R.id.login_btn_next).performClick()

        idleUntil("password page") { login.findViewById<View>(R.id.et_login_password) != null }
        login.findViewById<PasswordEditText>(R.id.et_login_password).setText("not-the-password")
        login.findViewById<LoadingButton>(R.id.login_btn_login).performClick()
        idleUntil("wrong password") { ShadowToast.getTextOfLatestToast() == "Wrong account or password" }

        login.findViewById<PasswordEditText>(R.id.et_login_password).setText(PASSWORD)
        login.findViewById<LoadingButton>(R.id.login_btn_login).performClick()
        assertHomeOpened(login)
    }

    @Test
    fun aSecondFactorBySmsCodeThroughTheMfaScreen() {
        useSecondVersion()
        LoginRoutes.of(server).secondFactors[USER] = listOf("mobile")
        val login = openSignIn(V2)
        signInV2(login, PASSWORD)

        val mfa = openNext(login, LoginV2MfaActivity::class.java)
        mfa.findViewById<View>(R.id.tv_get_code).performClick()
        idleUntil("sms code sent") { server.state.sentCodes["$USER/mobile"] != null }
        mfa.findViewById<EditText>(R.id.et_code_input).setText("000000")
        mfa.findViewById<LoadingButton>(R.id.login_btn_verify).performClick()
        idleUntil("wrong code") { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        mfa.findViewById<View>(R.id.tv_get_code).performClick()
        idleUntil("sms code sent again") { server.state.sentCodes["$USER/mobile"] != null }
        mfa.findViewById<EditText>(R.id.et_code_input).setText(server.state.sentCodes["$USER/mobile"])
        mfa.findViewById<LoadingButton>(R.id.login_btn_verify).performClick()
        assertHomeOpened(mfa)
    }

    @Test
    fun aForgottenPasswordIsResetByAnSmsCode() {
        useSecondVersion()
        val login = openSignIn(V2)
        idleUntil("password page") { login.findViewById<View>(R.id.tv_forget_password) != null }
        login.findViewById<View>(R.id.tv_forget_password).performClick()

        val forget = openNext(login, LoginV2ForgetPwdMfaActivity::class.java)
        forget.findViewById<EditText>(R.id.et_phone_input).setText("13600000000")
        forget.findViewById<View>(R.id.tv_get_code).performClick()
        idleUntil("sms code sent") { server.state.sentCodes["$USER/mobile"] != null }
        forget.findViewById<EditText>(R.id.et_code_input).setText(server.state.sentCodes["$USER/mobile"])
        forget.findViewById<LoadingButton>(R.id.login_btn_login).performClick()

        val reset = openNext(forget, LoginV2ResetPwdActivity::class.java)
        reset.findViewById<PasswordEditText>(R.id.et_password).setText("short")
        reset.findViewById<PasswordEditText>(R.id.et_password_confirm).setText("short")
        reset.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(View.VISIBLE, reset.findViewById<View>(R.id.tv_password_error).visibility)
        reset.findViewById<PasswordEditText>(R.id.et_password).setText(NEW_PASSWORD)
        reset.findViewById<PasswordEditText>(R.id.et_password_confirm).setText(NEW_PASSWORD)
        reset.findViewById<View>(R.id.btn_confirm).performClick()
        idleUntil("changed") { ShadowToast.getTextOfLatestToast() == reset.getString(R.string.login_v2_change_pwd_success_tips) }

        // back on the sign-in screen, the new password signs in
        val again = openNext(reset, Class.forName(V2) as Class<FragmentActivity>)
        signInV2(again, NEW_PASSWORD)
        assertHomeOpened(again)
    }

    private fun signInV2(login: Activity, password: String) {
        idleUntil("agreements") { texts(login.window.decorView).any { it.contains("User Agreement") } }
        idleUntil("password page") { login.findViewById<View>(R.id.et_login_password) != null }
        login.findViewById<EditText>(R.id.et_login_account).setText(USER)
        login.findViewById<PasswordEditText>(R.id.et_login_password).setText(password)
        login.findViewById<LoadingButton>(R.id.login_btn_login).performClick()
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        if (dialog != null && dialog.isShowing) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            login.findViewById<LoadingButton>(R.id.login_btn_login).performClick()
        }
    }

    private fun useSecondVersion() {
        LoginRoutes.of(server).loginVersion = "v1"
        AppConfig.putString("login_version", "v1")
    }

    private fun <T : Activity> openNext(from: Activity, screen: Class<T>): T {
        var next: Intent? = null
        idleUntil(screen.simpleName) { next = shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == screen.name } ?: next; next != null }
        return Robolectric.buildActivity(screen, next).setup().get()
    }

    private fun idleUntil(what: String, done: () -> Boolean) = try {
        idleUntil(what, 15_000, done)
    } catch (e: AssertionError) {
        throw AssertionError("${e.message}; last toast: ${ShadowToast.getTextOfLatestToast()}", e)
    }

    private fun assertHomeOpened(from: Activity) {
        var next: Intent? = null
        idleUntil("home screen") { next = shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == MAIN } ?: next; next != null }
        assertTrue(AppConfig.getBoolean("lgn"))
        assertEquals("Erin Example", AppConfig.getString("ur_full"))
        // the next start goes straight to the home screen
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MAIN, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Suppress("UNCHECKED_CAST")
    private fun openSignIn(screen: String): FragmentActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(screen, intent.component!!.className)
        val cls = Class.forName(screen) as Class<FragmentActivity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    private companion object {
        const val USER = "erin"
        const val PASSWORD = "Erin-Pass1"
        const val NEW_PASSWORD = "N3w-Password"
        const val V2 = "com.bytedance.topgo.loginv2.activity.LoginV2Activity"
        const val MAIN = "com.bytedance.topgo.activity.MainActivity"
    }
}
