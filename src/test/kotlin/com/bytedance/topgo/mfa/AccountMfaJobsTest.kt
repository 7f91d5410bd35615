package com.bytedance.topgo.mfa

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import backend.AcctRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.AccountSecurityActivity
import com.bytedance.topgo.fragment.AccountLogFragment
import com.bytedance.topgo.fragment.AccountPasswordChangeFragment
import com.bytedance.topgo.fragment.AccountSecurityHomeFragment
import com.bytedance.topgo.fragment.MfaFragment
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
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
import unnamed.AccountSecurityClickListener

/**
 * The account pages' jobs that go through the identity check and the account log, from the account
 * screen (AccountSecurityActivity) against the stand-in, with alice signed in.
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
    }

    private fun page(): Fragment? {
        val host = activity.supportFragmentManager.findFragmentById(R.id.account_nav_host) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment
    }

    @Test
    fun aPasswordChangeAsksForTheSmsCodeFirstThenOpensThePasswordPage() {
        val home = page() as AccountSecurityHomeFragment
        home.issue = "change_password"
        home.viewModel.getMfaType()
        idleUntil("identity check") { page() is MfaFragment }
        idleUntil("code sent") { server.state.sentCodes["alice/mobile"] != null }
        val mfa = page() as MfaFragment
        idleUntil("where the code went") { mfa.mfaBinding.messageText.text.isNotEmpty() }
        assertTrue(mfa.mfaBinding.messageText.text.toString().startsWith("To change the password"))

        mfa.mfaBinding.codeInput.setText(server.state.sentCodes["alice/mobile"])
        mfa.mfaBinding.submitButton.performClick()
        idleUntil("password page") { page() is AccountPasswordChangeFragment }
        // The company's rule (stand-in: 8 characters) travels to the password page.
        assertEquals(8, page()!!.requireArguments().getInt("password_length"))
    }

    @Test
    fun aWrongCodeKeepsTheUserOnTheIdentityCheck() {
        val home = page() as AccountSecurityHomeFragment
        home.issue = "change_password"
        home.viewModel.getMfaType()
        idleUntil("identity check") { page() is MfaFragment }
        idleUntil("code sent") { server.state.sentCodes["alice/mobile"] != null }
        val mfa = page() as MfaFragment

        mfa.mfaBinding.codeInput.setText("000000")
        mfa.mfaBinding.submitButton.performClick()
        // The server's refusal is shown and the check stays open for another code.
        idleUntil("refusal shown") { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        assertTrue(page() is MfaFragment)
    }

    @Test
    fun theAccountLogListsTheEntriesNewestFirst() {
        val acct = AcctRoutes.of(server)
        acct.log("alice", "login", "Signed in", "10.0.0.1", "Secure Access/Android")
        acct.log("alice", "password", "Password changed", "10.0.0.2", "Secure Access/Android")
        AccountSecurityClickListener(page() as AccountSecurityHomeFragment, 3).onClick(null)
        idleUntil("log page") { page() is AccountLogFragment }
        val log = page() as AccountLogFragment
        idleUntil("entries") { log.logListBean.items.size == 2 }
        assertEquals(listOf("password", "login"), log.logListBean.items.map { it.module })
    }
}
