package com.bytedance.topgo.login

import android.widget.TextView
import androidx.navigation.findNavController
import android.os.Build
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import backend.LoginRoutes
import backend.PasskeyRoutes
import backend.StandInServer
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.LoginActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.volcengine.corplink.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.CommonDialog
import unnamed.OtpDbHelper
import unnamed.OtpGenerator
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.util.ReflectionHelpers
import unnamed.SourceHolder
import java.security.MessageDigest

/**
 * J05: the second factor at sign-in by the one-time password the app shows, chosen on the
 * second-factor screen in place of the e-mail code it opens with, and by the e-mail code on the
 * first sign-in version's page (and its one-time password), and by a passkey on the phone (SMS: LoginScreensTest).
 */
@RunWith(RobolectricTestRunner::class)
class SignInSecondFactorTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer(0).start()
        server.state.addAccount("erin", "Erin-Pass1", "Erin Example", "erin@example.org", "13600000000")
        activate(server)
        LoginRoutes.of(server).secondFactors["erin"] = listOf("email", "otp")
    }

    @After
    fun stop() {
        // the e-mail code's resend wait is app-wide; the next test starts without it
        TopGoApplication.lastEmailCodeSentAt = 0L
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        server.stop()
    }

    /** erin signed in on this phone before: the home page was handed her OTP, whose code the app shows. */
    @Test
    fun aOneTimePasswordFromTheAppsOtpCardCompletesTheSignIn() {
        LoginRoutes.of(server).loginVersion = "v1"
        val factors = LoginRoutes.of(server).secondFactors.remove("erin")!!
        OtpDbHelper.getInstance().deleteAll() // no OTP account of an earlier test
        val first = openSignIn(LOGIN_V2)
        signInV2(first, "erin", "Erin-Pass1")
        val home = signOutOnceOtpIsHandedOver(first)

        LoginRoutes.of(server).secondFactors["erin"] = factors
        val login = openNext(home, LoginV2Activity::class.java)
        signInV2(login, "erin", "Erin-Pass1")
        val mfa = openNext(login, LoginV2MfaActivity::class.java)
        waitUntil("e-mail page") { mfa.findViewById<android.view.View>(R.id.et_code_input) != null }
        mfa.tapText(mfa.getString(R.string.login_type_otp))
        waitUntil("otp page") { mfa.findViewById<android.view.View>(R.id.et_mfa_otp) != null }

        mfa.type(R.id.et_mfa_otp, "000000")
        mfa.tap(R.id.login_btn_verify)
        waitUntil("wrong code") { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        mfa.type(R.id.et_mfa_otp, OtpGenerator.localCode())
        mfa.tap(R.id.login_btn_verify)
        assertHomeOpened(mfa, "Erin Example")
    }

    /** The first sign-in version's second-factor page: the e-mail code is sent as it opens. */
    @Test
    fun anEmailCodeCompletesTheSignInOnTheFirstVersion() {
        val login = openSignIn(LOGIN_V1)
        signInV1(login)

        waitUntil("e-mail code sent") { server.state.sentCodes["erin/email"] != null }
        login.type(R.id.et_mfa_code, server.state.sentCodes["erin/email"])
        login.tap(R.id.login_btn_verify)
        assertHomeOpened(login, "Erin Example")
    }

    /** The first sign-in version's page, switched from the e-mail code to the code of the OTP erin was handed at an earlier sign-in. */
    @Test
    fun aOneTimePasswordFromTheAppsOtpCardCompletesTheSignInOnTheFirstVersion() {
        val factors = LoginRoutes.of(server).secondFactors.remove("erin")!!
        OtpDbHelper.getInstance().deleteAll() // no OTP account of an earlier test
        val first = openSignIn(LOGIN_V1)
        signInV1(first)
        val home = signOutOnceOtpIsHandedOver(first)

        LoginRoutes.of(server).secondFactors["erin"] = factors
        val login = openNext(home, LoginActivity::class.java)
        signInV1(login)
        waitUntil("e-mail page") { login.findViewById<android.view.View>(R.id.et_mfa_code)?.isShown == true }
        login.tapText(login.getString(R.string.login_type_otp))
        waitUntil("otp page") { login.findViewById<android.view.View>(R.id.et_mfa_otp).isShown }
        login.type(R.id.et_mfa_otp, OtpGenerator.localCode())
        login.tap(R.id.login_btn_verify)
        assertHomeOpened(login, "Erin Example")
    }

    /** The home page after [first]'s sign-in, once it holds the OTP the server handed it, signed out from the settings page. */
    private fun signOutOnceOtpIsHandedOver(first: android.app.Activity): MainActivity {
        val home = openNext(first, MainActivity::class.java)
        waitUntil("OTP handed over") { OtpDbHelper.getInstance().currentAccountId() != 0 }
        home.findNavController(R.id.nav_host_fragment).navigate(R.id.nav_setting)
        waitUntil("settings page") { home.findViewById<android.view.View>(R.id.tv_sign_out) != null }
        home.tap(R.id.tv_sign_out)
        (ShadowDialog.getLatestDialog() as CommonDialog).findViewById<TextView>(R.id.btn_dialog_positive).performClick()
        return home
    }

    /** Account, then password on the first sign-in version's page (agreeing when asked). */
    private fun signInV1(login: android.app.Activity) {
        waitUntil("agreements") { login.shows("User Agreement") }
        login.type(R.id.et_login_account, "erin")
        login.tap(R.id.login_btn_next)
        if (agreeIfAsked()) login.tap(R.id.login_btn_next)
        waitUntil("password page") { login.findViewById<android.view.View>(R.id.et_login_password) != null }
        login.type(R.id.et_login_password, "Erin-Pass1")
        login.tap(R.id.login_btn_login)
    }

    /** The passkey second factor: the one erin added on this phone (below API 35 the app's own authenticator answers). */
    @Test
    fun aPasskeyOnThePhoneCompletesTheSignIn() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 34)
        addPasskeyAndSignOut()
        LoginRoutes.of(server).secondFactors["erin"] = listOf("passkey")
        LoginRoutes.of(server).loginVersion = "v1"
        val login = openSignIn(LOGIN_V2)
        signInV2(login, "erin", "Erin-Pass1")

        val mfa = openNext(login, LoginV2MfaActivity::class.java)
        waitUntil("passkey page") { mfa.findViewById<android.view.View>(R.id.login_btn_verify) != null }
        ShadowBiometricPrompt.reset()
        mfa.tap(R.id.login_btn_verify)
        waitUntil("screen lock") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertHomeOpened(mfa, "Erin Example")
    }

    /** erin, signed in without a second factor, adds a passkey through the app's passkey model, then signs out. */
    private fun addPasskeyAndSignOut() {
        LoginRoutes.of(server).secondFactors.remove("erin")
        val service = SourceHolder.defaultSource.service
        val digest = MessageDigest.getInstance("SHA-256").digest("Erin-Pass1".toByteArray()).joinToString("") { "%02x".format(it) }
        val body = JSONObject(mapOf("user_name" to "erin", "password" to digest)).toString().toRequestBody("application/json".toMediaType())
        assertEquals(0, service.login(body).blockingFirst().code)
        Robolectric.buildActivity(FragmentActivity::class.java).setup().use { page ->
            val model = ViewModelProvider(page.get())[PasskeyViewmodel::class.java]
            model.beginRegistration("erin")
            waitUntil("creation options") { model.beginRegResponseBean.value != null }
            model.launchRegister(model.beginRegResponseBean.value!!, page.get())
            waitUntil("screen lock") { ShadowBiometricPrompt.getCurrentPrompt() != null }
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            waitUntil("passkey registered") { PasskeyRoutes.of(server).credentials.isNotEmpty() }
        }
        assertEquals(0, service.logout(false).blockingFirst().code)
    }
}
