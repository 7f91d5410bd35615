package com.bytedance.topgo.login

import backend.LoginRoutes
import backend.StandInServer
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig

/**
 * J05: the second factor at sign-in by the authenticator's one-time password, chosen on the
 * second-factor screen in place of the e-mail code it opens with (SMS: LoginScreensTest).
 */
@RunWith(RobolectricTestRunner::class)
class SignInSecondFactorTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer(0).start()
        server.state.addAccount("erin", "Erin-Pass1", "Erin Example", "erin@example.org", "13600000000")
        activate(server)
        LoginRoutes.of(server).apply {
            loginVersion = "v1"
            secondFactors["erin"] = listOf("email", "otp")
        }
        AppConfig.putString("login_version", "v1")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aOneTimePasswordFromTheAuthenticatorCompletesTheSignIn() {
        val login = openSignIn(LOGIN_V2)
        signInV2(login, "erin", "Erin-Pass1")

        val mfa = openNext(login, LoginV2MfaActivity::class.java)
        waitUntil("e-mail page") { mfa.findViewById<android.view.View>(R.id.et_code_input) != null }
        mfa.tapText(mfa.getString(R.string.login_type_otp))
        waitUntil("otp page") { mfa.findViewById<android.view.View>(R.id.et_mfa_otp) != null }

        mfa.type(R.id.et_mfa_otp, "000000")
        mfa.tap(R.id.login_btn_verify)
        waitUntil("wrong code") { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        // the code the user's authenticator shows now (the stand-in's authenticator)
        server.state.sentCodes["erin/otp"] = "135790"
        mfa.type(R.id.et_mfa_otp, "135790")
        mfa.tap(R.id.login_btn_verify)
        assertHomeOpened(mfa, "Erin Example")
    }
}
