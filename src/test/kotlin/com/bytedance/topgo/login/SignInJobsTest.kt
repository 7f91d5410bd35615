/*
 * Drives LoginViewModel directly, without screens, against a fresh server with one account. Each
 * step calls a model method, then awaitValue polls the matching LiveData while the main looper
 * drains, so results posted from background work arrive. Every test calls lookup first, then the
 * later jobs in order. A successful sign-in ends with getUserInfo returning the account's full
 * name.
 */
package com.bytedance.topgo.login

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import backend.LoginRoutes
import backend.StandInServer
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.LookUpBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VerifyCodeResult
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.viewmodel.LoginViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig

/**
 * The sign-in jobs of the first sign-in version through LoginViewModel, the model the
 * sign-in pages share, against the stand-in server (the screens themselves: LoginScreensTest).
 */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    private lateinit var server: StandInServer
    private lateinit var model: LoginViewModel

    @Before
    fun start() {
        server = StandInServer(0).start()
        server.state.addAccount(USER, PASSWORD, "Erin Example", "erin@example.org", "13600000000")
        AppConfig.putString("activate_host", server.baseUrl())
        model = LoginViewModel(RuntimeEnvironment.getApplication())
        model.mLoginPlatform = "feilian"
    }

    @After
    fun stop() {
        server.stop()
        // the app-wide "code just sent" times would hold back later tests' codes for a minute
        com.bytedance.topgo.TopGoApplication.lastMobileCodeSentAt = 0L
        com.bytedance.topgo.TopGoApplication.lastEmailCodeSentAt = 0L
    }

    @Test
    fun accountAndPasswordSignIn() {
        // false is the normal lookup read from lookUp; true, as in the reset test, fills
        // forgetLookUp instead.
        model.lookup(USER, false)
        // An account with only a password lists "password" as its first auth method.
        assertEquals("password", awaitValue { model.lookUp.value as LookUpBean? }.auth[0])

        model.login(USER, "not-the-password")
        // The failure is observed only through the toast text.
        awaitValue { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Wrong account or password" } }

        model.login(USER, PASSWORD)
        assertEquals("success", awaitValue { model.loginResult.value as LoginResult? }.loginResult)
        // the pages keep the user (SaveUserInfoResult); the next start then opens the home screen
        AppConfig.saveUserInfo(assertSignedIn())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("com.bytedance.topgo.activity.MainActivity", shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun signInWithAMobileCode() {
        model.lookup(USER, false)
        awaitValue { model.lookUp.value }
        // A wrong code is tried before any code was sent and must post verifyError.
        model.verifyCode("000000", "mobile", false)
        awaitValue { model.verifyError.value }

        model.sendCode(USER, "mobile", false)
        awaitValue { model.sendCodeResult.value }
        // The code is read from the server's sentCodes under "$USER/mobile".
        model.verifyCode(server.state.sentCodes["$USER/mobile"], "mobile", false)
        assertEquals("success", awaitValue { model.verifyResult.value as VerifyCodeResult? }.result)
        assertSignedIn()
    }

    @Test
    fun secondFactorAfterThePassword() {
        // An email second factor must make lookup report mfa, and login answer with the remaining
        // factor list instead of finishing.
        LoginRoutes.of(server).secondFactors[USER] = listOf("email")
        model.lookup(USER, false)
        assertTrue(awaitValue { model.lookUp.value as LookUpBean? }.mfa)

        model.login(USER, PASSWORD)
        val first = awaitValue { model.loginResult.value as LoginResult? }
        assertEquals(listOf("email"), first.auth)

        model.sendCode(USER, "email", false)
        awaitValue { model.sendCodeResult.value }
        model.verifyCode(server.state.sentCodes["$USER/email"], "email", false)
        assertEquals("success", awaitValue { model.verifyResult.value as VerifyCodeResult? }.result)
        assertSignedIn()
    }

    @Test
    fun forgottenPasswordIsResetByCode() {
        model.lookup(USER, true)
        // Forgot mode lists both channels, mobile before email.
        assertEquals(listOf("mobile", "email"), awaitValue { model.forgetLookUp.value as LookUpBean? }.auth)

        model.sendCode(USER, "mobile", true)
        awaitValue { model.sendCodeResult.value }
        model.verifyCode(server.state.sentCodes["$USER/mobile"], "mobile", true)
        awaitValue { model.verifyResult.value }
        // setPassword takes only the new password; it follows the verifyCode call made in forgot
        // mode.
        model.setPassword("N3w-Password")
        awaitValue { model.pwdSetResult.value }

        // Signing in with the new password shows that the server stored it.
        model.login(USER, "N3w-Password")
        assertEquals("success", awaitValue { model.loginResult.value as LoginResult? }.loginResult)
    }

    /** The session the server handed over lets the app read the signed-in user. */
    private fun assertSignedIn(): UserInfo {
        model.getUserInfo()
        return awaitValue { model.userInfo.value as UserInfo? }.also { assertEquals("Erin Example", it.fullName) }
    }

    /**
     * Returns the first non-null read, false included, and throws at the 30-second deadline
     * without a final read.
     */
    private fun <T> awaitValue(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private companion object {
        const val USER = "erin"
        const val PASSWORD = "Erin-Pass1"
    }
}
