package com.bytedance.topgo.mfa

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import backend.StandInServer
import com.bytedance.topgo.activity.AccountSecurityActivity
import com.bytedance.topgo.fragment.AccountSecurityHomeFragment
import com.bytedance.topgo.fragment.MfaFragment
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.TopGoApplication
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

/**
 * The identity check before an account change refuses a wrong code (the password change and the
 * account log themselves: acct/AccountPagesTest), from the account screen against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AccountMfaJobsTest {
    private lateinit var server: StandInServer
    private lateinit var activity: AccountSecurityActivity

    @Before
    fun open() {
        server = startSignedIn()
        activity = Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().get()
        idleUntil("account home") { page() is AccountSecurityHomeFragment }
    }

    @After
    fun stop() {
        server.stop()
        // The identity check's code send starts the app-wide resend wait (VPN second factor too).
        TopGoApplication.lastMobileCodeSentAt = 0
    }

    private fun page(): Fragment? {
        val host = activity.supportFragmentManager.findFragmentById(R.id.account_nav_host) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment
    }

    @Test
    fun aWrongCodeKeepsTheUserOnTheIdentityCheck() {
        val home = page() as AccountSecurityHomeFragment
        home.issue = "change_password"
        home.viewModel.getMfaType()
        idleUntil("identity check") { page() is MfaFragment }
        idleUntil("code sent") { server.state.sentCodes["alice/mobile"] != null && ShadowToast.getTextOfLatestToast() == "The code has been sent" }
        val mfa = page() as MfaFragment

        mfa.mfaBinding.codeInput.setText("000000")
        mfa.mfaBinding.submitButton.performClick()
        // The server's refusal is shown and the check stays open for another code.
        idleUntil("server's refusal") { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        assertEquals(null, mfa.viewModel.verifyMfaCodeResult.value)
        assertTrue(page() is MfaFragment)
    }
}
