package com.bytedance.topgo.acct

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import backend.AcctRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.AccountSecurityActivity
import com.bytedance.topgo.fragment.AccountLogDetailFragment
import com.bytedance.topgo.fragment.AccountMobileChangeFragment
import com.bytedance.topgo.fragment.AccountPasswordChangeFragment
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
import java.security.MessageDigest

/** The account pages of AccountSecurityActivity (the drawer's "Account" row) against the stand-in, alice signed in. */
@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {
    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = startSignedIn()
    }

    @After
    fun stop() {
        server.stop()
        // The identity check's code send starts the app-wide resend wait (VPN second factor too).
        TopGoApplication.lastMobileCodeSentAt = 0
    }

    @Test
    fun changingThePasswordChecksTheTenantRuleThenTheStandInTakesIt() {
        Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val host = activity.supportFragmentManager.findFragmentById(R.id.account_nav_host) as NavHostFragment
            // The home page is the start destination and is current right after setup, without
            // waiting.
            assertTrue(current(host) is AccountSecurityHomeFragment)
            // The password row: the identity check for the change (scene change_password) by SMS code.
            current(host)!!.requireView().findViewById<View>(R.id.item_pwd).performClick()
            idleUntil("code sent") { current(host) is MfaFragment && server.state.sentCodes["alice/mobile"] != null }
            val mfa = current(host) as MfaFragment
            mfa.mfaBinding.codeInput.setText(server.state.sentCodes["alice/mobile"])
            mfa.mfaBinding.submitButton.performClick()
            idleUntil("password page") { current(host) is AccountPasswordChangeFragment }

            val page = current(host)!!.requireView()
            // The rule must be non-empty so that the error match below proves something.
            val rule = page.findViewById<TextView>(R.id.tv_pwd_rule).text.toString()
            assertTrue(rule, rule.isNotEmpty())
            fun type(id: Int, text: String) = edit(page.findViewById(id)).setText(text)
            type(R.id.old_password_input, "s3cret-Pass")
            // "Ab1" is expected to break the tenant rule; the page then sets the rule text as the
            // new-password field's error instead of sending the change.
            type(R.id.new_password_input, "Ab1")
            type(R.id.rep_password_input, "Ab1")
            page.findViewById<View>(R.id.account_pwd_btn_next).performClick()
            idleUntil("rule message") { edit(page.findViewById(R.id.new_password_input)).error != null }
            assertEquals(rule, edit(page.findViewById(R.id.new_password_input)).error.toString())

            type(R.id.new_password_input, "N3w-Secret")
            type(R.id.rep_password_input, "N3w-Secret")
            page.findViewById<View>(R.id.account_pwd_btn_next).performClick()
            idleUntil("back home") { current(host) is AccountSecurityHomeFragment }
            assertEquals(sha256Hex("N3w-Secret"), server.state.accounts["alice"]!!.passwordHash.lowercase())
        }
    }

    @Test
    fun theSecondPasswordChangeOfAVisitStaysOnThePasswordPage() {
        Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().use { controller ->
            val host = controller.get().supportFragmentManager.findFragmentById(R.id.account_nav_host) as NavHostFragment
            // Runs the whole change once: identity check by code, password page, submit and return
            // home, then checks the stored hash.
            fun change(old: String, new: String) {
                idleUntil("home") { current(host) is AccountSecurityHomeFragment && current(host)!!.view != null }
                // Remembering the previous code makes the wait below need a fresh one, so the
                // second pass can't go on with the first pass's code.
                val earlierCode = server.state.sentCodes["alice/mobile"]
                current(host)!!.requireView().findViewById<View>(R.id.item_pwd).performClick()
                idleUntil("code sent") {
                    current(host) is MfaFragment && server.state.sentCodes["alice/mobile"].let { it != null && it != earlierCode }
                }
                val mfa = current(host) as MfaFragment
                mfa.mfaBinding.codeInput.setText(server.state.sentCodes["alice/mobile"])
                mfa.mfaBinding.submitButton.performClick()
                idleUntil("password page") { current(host) is AccountPasswordChangeFragment }
                val page = current(host)!!.requireView()
                edit(page.findViewById(R.id.old_password_input)).setText(old)
                edit(page.findViewById(R.id.new_password_input)).setText(new)
                edit(page.findViewById(R.id.rep_password_input)).setText(new)
                page.findViewById<View>(R.id.account_pwd_btn_next).performClick()
                idleUntil("back home") { current(host) is AccountSecurityHomeFragment }
                assertEquals(sha256Hex(new), server.state.accounts["alice"]!!.passwordHash.lowercase())
            }
            change("s3cret-Pass", "N3w-Secret")
            // The first change's success is not taken as the second one's.
            change("N3w-Secret", "N3wer-Secret")
        }
    }

    @Test
    fun theAccountLogListsTheStandInsEntriesAndATapOpensTheDetail() {
        val acct = AcctRoutes.of(server)
        acct.log("alice", "login", "signed in on Android", "10.0.0.7", "Pixel 8")
        acct.log("alice", "password", "password changed", "10.0.0.8", "Laptop")
        Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val host = activity.supportFragmentManager.findFragmentById(R.id.account_nav_host) as NavHostFragment
            idleUntil("home") { current(host)?.view != null }
            current(host)!!.requireView().findViewById<View>(R.id.item_log).performClick()
            // Assigned inside the wait below and then used by row.
            lateinit var list: RecyclerView
            idleUntil("log rows") {
                // Reports not yet ready until the log page's view and its list exist.
                list = current(host)?.view?.findViewById(R.id.account_log_recycleView) ?: return@idleUntil false
                // measure(0, 0) passes UNSPECIFIED specs; the layout to 1080 by 1920 creates view
                // holders, and a holder at position 1 means both entries are bound.
                list.measure(0, 0); list.layout(0, 0, 1080, 1920)
                list.findViewHolderForAdapterPosition(1) != null
            }
            fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
            // Newest first.
            assertEquals("password changed", row(0).findViewById<TextView>(R.id.tv_log_message).text.toString())
            // Row 1 is the earlier "login" entry, so its IP is 10.0.0.7.
            assertEquals("10.0.0.7", row(1).findViewById<TextView>(R.id.tv_log_ip).text.toString())

            // Tapping the login entry must open a detail showing its message and device.
            row(1).performClick()
            idleUntil("detail") { current(host) is AccountLogDetailFragment && current(host)!!.view != null }
            val texts = texts(current(host)!!.requireView())
            assertTrue(texts.toString(), "signed in on Android" in texts && "Pixel 8" in texts)
        }
    }

    @Test
    fun theMobileRowTakesANewNumberWithTheCodeSentToIt() {
        Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().use { controller ->
            val host = controller.get().supportFragmentManager.findFragmentById(R.id.account_nav_host) as NavHostFragment
            idleUntil("home") { current(host)?.view != null }
            current(host)!!.requireView().findViewById<View>(R.id.item_mobile).performClick()
            idleUntil("mobile page") { current(host) is AccountMobileChangeFragment && current(host)!!.view != null }
            val page = current(host)!!.requireView()
            page.findViewById<EditText>(R.id.et_mobile_new).setText("13811112222")
            page.findViewById<View>(R.id.tv_mobile_send).performClick()
            // The code for the new number is recorded under "alice/new_mobile", separate from the
            // identity-check code.
            idleUntil("code sent") { server.state.sentCodes["alice/new_mobile"] != null }
            page.findViewById<EditText>(R.id.et_mobile_code).setText(server.state.sentCodes["alice/new_mobile"])
            page.findViewById<View>(R.id.btn_mobile_submit).performClick()
            idleUntil("back home") { current(host) is AccountSecurityHomeFragment && current(host)!!.view != null }
            assertEquals("13811112222", server.state.accounts["alice"]!!.mobile)
            // The home row must show the new number once the page returns.
            assertTrue("13811112222" in texts(current(host)!!.requireView().findViewById(R.id.item_mobile)))
        }
    }

    /**
     * The page currently shown in the nav host.
     */
    private fun current(host: NavHostFragment): Fragment? = host.childFragmentManager.primaryNavigationFragment

    /**
     * Returns v if it is an EditText, else the first EditText found depth-first among its
     * children, as inside an input layout. runCatching turns a leaf that is not an EditText
     * (ClassCastException) or a subtree without one (NoSuchElementException) into null so the
     * search moves on; if no child yields one, firstNotNullOf throws.
     */
    private fun edit(v: View): EditText = if (v is EditText) v else
        (0 until (v as ViewGroup).childCount).firstNotNullOf { i -> runCatching { edit(v.getChildAt(i)) }.getOrNull() }

    /**
     * Collects the text of every TextView below v, depth-first.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Lower-case hex of the SHA-256 digest: 32 bytes, each written as two digits, so 64
     * characters; a byte of -1 formats as "ff".
     */
    private fun sha256Hex(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
