/*
 * Runs the SPA knock flow end to end against StandInServer, whose knock gateway SpaRoutes enables
 * with one accepted code. Setup stores the host, the SPA flag and the gateway port in AppConfig;
 * teardown cancels SpaManager's loop and then stops the server. The first test shows sign-in
 * failing, runs knock detection through SpaViewModel, and submits a wrong code and then the right
 * one on SpaKnockActivity. It then expects the code stored and sign-in to pass. The second stores
 * a code the gateway refuses, runs startLoopSpaAuth, and expects that code erased and a
 * KnockSpaTrigger posted on EventBus.
 */
package com.bytedance.topgo.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.SpaRoutes
import backend.StandInServer
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.viewmodel.SpaViewModel
import com.volcengine.corplink.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.KnockSpaTrigger
import unnamed.SourceHolder
import unnamed.SpaManager
import unnamed.startLoopSpaAuth
import java.security.MessageDigest

/**
 * SPA knock before sign-in, against the back-end stand-in with its gateway shut until a knock: the
 * app's knock detect, the knock page with a wrong and then the right knock code, and sign-in, which
 * the gateway lets through only with the knock-token the app then sends.
 */
@RunWith(RobolectricTestRunner::class)
class SpaKnockTest {
    private lateinit var server: StandInServer

    @Before
    fun activate() {
        // Port 0 lets the system pick a free port; baseUrl then carries the real one.
        server = StandInServer(0).start()
        server.state.addAccount("alice", "s3cret-Pass", "Alice Example", "alice@example.org", "13900000000")
        // enable returns the gateway's port, which is saved below as the port the app knocks on.
        val port = SpaRoutes.enable(server, 0, "knock-7731")
        // What the activation answer stores (MainActivity.updateActivateInfo / ActivateActivity).
        AppConfig.putString("activate_host", server.baseUrl())
        AppConfig.putBoolean("activate_spa_enable", true)
        // putInt takes the value before the key here, unlike putString and putBoolean above.
        AppConfig.putInt(port, "activate_spa_port")
    }

    @After
    fun stop() {
        // loopJob is null when no loop was started; cancelling it before server.stop keeps a
        // running loop from calling a stopped server.
        SpaManager.loopJob?.cancel()
        server.stop()
    }

    @Test
    fun knockWithTheCodeOpensTheGatewayAndSignInGoesOn() {
        // Before any knock the gateway blocks sign-in, so signIn yields an exception or a non-zero
        // answer.
        assertTrue(!signedIn(signIn()))

        val detect = SpaViewModel(RuntimeEnvironment.getApplication())
        detect.tryDetectSpa()
        // await drains the looper until the detect request has posted its response to the
        // LiveData.
        val detected = await { detect.getMCurrentKnockDetectResp().value }
        assertEquals(0, detected.code)
        assertTrue(detected.data.enable)

        Robolectric.buildActivity(SpaKnockActivity::class.java,
            android.content.Intent().putExtra("from_page", "page_login")).setup().use { controller ->
            val page = controller.get()
            val error = page.findViewById<TextView>(R.id.tv_spa_error)
            page.findViewById<EditText>(R.id.et_spa_code).setText("knock-0000")
            page.findViewById<View>(R.id.btn_spa_knock).performClick()
            // Waits until the error label is visible, then reads its text; a wrong code must leave
            // the page open.
            await { error.text.toString().takeIf { error.visibility == View.VISIBLE } }
            assertEquals("unknown knock code", error.text.toString())
            assertTrue(!page.isFinishing)

            page.findViewById<EditText>(R.id.et_spa_code).setText("knock-7731")
            page.findViewById<View>(R.id.btn_spa_knock).performClick()
            // A successful knock finishes the page, and the next assertion checks that it stored
            // the code under key_spa_auth_code.
            await { true.takeIf { page.isFinishing } }
        }
        assertEquals("knock-7731", SpaManager.spaStorage.value.kv.getString("key_spa_auth_code", ""))

        val login = signIn()
        assertTrue("got $login", signedIn(login))
    }

    @Test
    fun aStoredCodeTheGatewayRefusesIsDroppedAndAKnockAskedFor() {
        SpaManager.spaStorage.value.saveAuthCode("knock-revoked")
        // A one-slot array lets the subscriber, called on whichever thread posts, hand the event
        // to the await loop.
        val asked = arrayOfNulls<KnockSpaTrigger>(1)
        val listener = object {
            @Subscribe
            fun on(event: KnockSpaTrigger) {
                asked[0] = event
            }
        }
        EventBus.getDefault().register(listener)
        // Dispatchers.IO keeps the loop off the main looper, which await drains on its own.
        val loop = CoroutineScope(Dispatchers.IO).launch { startLoopSpaAuth() }
        try {
            await { asked[0] }
            assertEquals("", SpaManager.spaStorage.value.kv.getString("key_spa_auth_code", ""))
        } finally {
            // Done in finally so a timeout does not leave the loop or the subscriber running into
            // other tests.
            loop.cancel()
            EventBus.getDefault().unregister(listener)
        }
    }

    /**
     * An exception from the login call is returned, not thrown, so a blocked gateway counts as a
     * plain failure and appears in the assertion message.
     */
    private fun signIn(): Any = try {
        // The password is sent as lowercase SHA-256 hex, not as plain text.
        val body = """{"user_name":"alice","password":"${sha256Hex("s3cret-Pass")}"}"""
            .toRequestBody("application/json".toMediaType())
        SourceHolder.defaultSource.service.login(body).blockingFirst()
    } catch (e: Exception) {
        e
    }

    private fun signedIn(answer: Any) = answer is BaseResponse<*> && answer.code == 0

    /**
     * Drains the main looper, then reads, every 10 ms for up to 10 s; the first non-null read is
     * returned, and a timeout fails the test.
     */
    private fun <T> await(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * %02x on each signed byte gives two lowercase hex digits, so 32 bytes become 64 characters.
     */
    private fun sha256Hex(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
