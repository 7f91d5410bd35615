package com.bytedance.topgo.acct

import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import backend.AcctRoutes
import backend.StandInServer
import com.bytedance.topgo.activity.AlarmPhoneNumActivity
import com.bytedance.topgo.activity.LoginScanResultActivity
import com.bytedance.topgo.activity.LoginScanVerifyResultActivity
import com.bytedance.topgo.viewmodel.MfaPushConfirmViewModel
import com.volcengine.corplink.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.SourceHolder
import java.security.MessageDigest

/**
 * The account jobs through the app's own screens and view models, against the back-end stand-in
 * started in-process and activated as the company host, with alice signed in.
 */
@RunWith(RobolectricTestRunner::class)
class AcctJobsTest {
    private lateinit var server: StandInServer
    /**
     * The same server's routes for scanned sign-ins, alarm contacts and pushes, through which
     * tests set up and check state.
     */
    private lateinit var acct: AcctRoutes.State

    @Before
    fun signIn() {
        server = StandInServer(0).start()
        server.state.addAccount("alice", "s3cret-Pass", "Alice Example", "alice@example.org", "13900000000")
        acct = AcctRoutes.of(server)
        AppConfig.putString("activate_host", server.baseUrl())
        // The password is sent as its lower-case SHA-256 hex, the form the login body carries
        // here.
        val body = """{"user_name":"alice","password":"${sha256Hex("s3cret-Pass")}"}"""
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        // blockingFirst waits for the login, so every test starts signed in; code 0 is the success
        // answer.
        assertEquals(0, SourceHolder.defaultSource.service.login(body).blockingFirst().code)
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun scanningAComputersCodeAndConfirmingSignsItInAndShowsTheResult() {
        // openPcLogin creates a pending computer sign-in and returns the token a scan of its code
        // would yield.
        val token = acct.openPcLogin()
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginScanResultActivity::class.java).putExtra("token", token)
        Robolectric.buildActivity(LoginScanResultActivity::class.java, intent).setup().use { controller ->
            val activity = controller.get()
            // A CSRF token means the page has loaded the scanned sign-in before the button is
            // tapped.
            waitFor { activity.mViewModel.csrfToken != null }

            activity.findViewById<View>(R.id.scan_login_confirm_button).performClick()
            // peek leaves the intent in place; nextStartedActivity then takes it.
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }

            val next = shadowOf(activity).nextStartedActivity
            assertEquals(LoginScanVerifyResultActivity::class.java.name, next.component!!.className)
            assertEquals("success", next.getStringExtra("result"))
            assertTrue(activity.isFinishing)
            assertEquals("confirmed", acct.pcLogins[token]!!.status)
            assertEquals("alice", acct.pcLogins[token]!!.user)

            Robolectric.buildActivity(LoginScanVerifyResultActivity::class.java, next).setup().use { result ->
                val text = result.get().findViewById<TextView>(R.id.tv_scan_verify_result).text.toString()
                assertEquals(result.get().getString(R.string.login_scan_verify_success), text)
            }
        }
    }

    @Test
    fun cancellingTheScannedSignInRefusesItAndCloses() {
        val token = acct.openPcLogin()
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginScanResultActivity::class.java).putExtra("token", token)
        Robolectric.buildActivity(LoginScanResultActivity::class.java, intent).setup().use { controller ->
            val activity = controller.get()
            waitFor { activity.mViewModel.csrfToken != null }
            activity.findViewById<View>(R.id.scan_login_cancel_button).performClick()
            // Cancelling marks the sign-in canceled and finishes the activity.
            waitFor { activity.isFinishing }
            assertEquals("canceled", acct.pcLogins[token]!!.status)
        }
    }

    @Test
    fun alarmNumbersAreListedAndSavedToContacts() {
        // A vCard with two TEL lines, the first typed work, to check that both numbers come
        // through in order.
        acct.alarmContacts["Security desk"] = "BEGIN:VCARD\nVERSION:3.0\nFN:Security desk\nTEL;TYPE=work:+86 10 5555 0100\nTEL:+86 10 5555 0101\nEND:VCARD"
        Robolectric.buildActivity(AlarmPhoneNumActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val list = activity.findViewById<android.widget.LinearLayout>(R.id.ll_alarm_numbers)
            waitFor { list.childCount == 1 }
            val row = list.getChildAt(0)
            assertEquals("Security desk", row.findViewById<TextView>(R.id.tv_alarm_name).text.toString())
            // The numbers are joined by a newline in vCard order.
            assertEquals("+86 10 5555 0100\n+86 10 5555 0101", row.findViewById<TextView>(R.id.tv_alarm_phones).text.toString())

            row.findViewById<View>(R.id.btn_alarm_save).performClick()
            val insert = shadowOf(activity).nextStartedActivity
            assertEquals(ContactsContract.Intents.Insert.ACTION, insert.action)
            assertEquals("Security desk", insert.getStringExtra(ContactsContract.Intents.Insert.NAME))
            // The first number goes in as the contact's phone and the second as its secondary
            // phone.
            assertEquals("+86 10 5555 0100", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE))
            assertEquals("+86 10 5555 0101", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE))
        }
    }

    @Test
    fun aPushedSignInRequestIsFetchedThenApprovedOrRejected() {
        // Two pending requests, raised in this order; the second has the vpn scene.
        val approve = acct.raisePush("alice", "login", "Sign in on a new computer", "Alice's laptop", "127.0.0.1", 120)
        val reject = acct.raisePush("alice", "vpn", "VPN connection", "Unknown PC", "127.0.0.2", 120)
        val viewModel = MfaPushConfirmViewModel(RuntimeEnvironment.getApplication())

        viewModel.getMfaPushInfo()
        waitFor { viewModel.mfaPushInfo.value != null }
        // The fetched list keeps the order in which the requests were raised.
        assertEquals(listOf(approve.messageId, reject.messageId), viewModel.mfaPushInfo.value!!.map { it.messageId })
        assertTrue(viewModel.mfaPushInfo.value!![1].isSceneVpn)

        // Confirming sets verifyResult, while cancelling below sets cancelResult instead.
        viewModel.verifyMfaPush(approve.messageId, "confirm", "push")
        waitFor { viewModel.verifyResult.value != null }
        assertEquals("success", viewModel.verifyResult.value!!.result)
        assertEquals("confirm", approve.answer)

        viewModel.verifyMfaPush(reject.messageId, "cancel", "push")
        waitFor { viewModel.cancelResult.value != null }
        assertEquals("cancel", reject.answer)

        // An answered request is gone from the pending list, and can't be answered twice.
        val failure = arrayOfNulls<Throwable>(1)
        // The overload with a callback reports the error; the one-element array lets the lambda
        // hand it back.
        viewModel.verifyMfaPush(approve.messageId, "confirm", "push") { failure[0] = it }
        waitFor { failure[0] != null }
        assertNotNull(failure[0])
    }

    /**
     * Polls condition for up to 10 seconds, every 10 ms.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            // Idling the main looper delivers results that background calls posted to it.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The condition is tested once more after the loop; if it is still false the test fails
        // with "timed out".
        assertTrue("timed out", condition())
    }

    /**
     * Lower-case hex of the SHA-256 digest, two digits per byte, 64 characters in all.
     */
    private fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
