package com.bytedance.topgo.main


import android.content.DialogInterface
import android.widget.Button
import backend.MfaRoutes
import backend.StandInServer
import com.bytedance.topgo.base.dpop.DpopRegistrationState
import com.bytedance.topgo.debug.DebugActivity
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.lastCodeSent
import com.bytedance.topgo.viewmodel.MfaViewModel
import com.volcengine.corplink.R
import host.InMemoryAndroidKeyStore
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfig
import unnamed.DpopRegistration
import unnamed.SourceHolder
import java.security.MessageDigest

/**
 * The debug screen's "delete device key" (after its confirmation) drops the device key a
 * second factor had bound, and says so.
 */
@RunWith(RobolectricTestRunner::class)
class DebugKeyDeleteTest {
    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = StandInServer(0).start()
        server.state.addAccount("alice", "s3cret-Pass", "Alice Example", "alice@example.org", "13900000000")
        MfaRoutes.enableDpop(server, false, "mobile")
        AppConfig.putString("activate_host", server.baseUrl())
        // The password goes over as its SHA-256 digest in lowercase hex: each of the 32 bytes
        // becomes two characters through "%02x", so 64 characters in all.
        val hex = MessageDigest.getInstance("SHA-256").digest("s3cret-Pass".toByteArray()).joinToString("") { "%02x".format(it) }
        val body = """{"user_name":"alice","password":"$hex"}""".toRequestBody("application/json".toMediaType())
        // A response code of 0 is taken as a successful sign-in; anything else fails the setup
        // before the test runs.
        assertEquals(0, SourceHolder.defaultSource.service.login(body).blockingFirst().code)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun deleteDeviceKeyDropsTheBoundKey() {
        // Awaits the scheduled registration so that the code check below finds it in place.
        runBlocking { DpopRegistration.scheduleRegistration(true, false).await() }
        val mfa = MfaViewModel(RuntimeEnvironment.getApplication())
        mfa.sendMfaCode("get_otp", "mobile")
        idleUntil("code sent") { mfa.mfaSendResult.value != null }
        mfa.checkVerifyCode("get_otp", lastCodeSent(server, "alice/mobile"), "mobile")
        idleUntil("key bound") { DpopRegistration.getStateHolder().state.value?.state == DpopRegistrationState.BOUND }
        assertEquals(1, InMemoryAndroidKeyStore.keys.size)

        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        debug.findViewById<Button>(R.id.btn_delete_device_key).performClick()
        // The latest dialog is the delete confirmation; it is cast to the androidx type to reach
        // getButton.
        val confirm = ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val said = debug.getString(R.string.debug_key_deleted)
        // Waits for the toast, because the delete finishes after the click returns.
        idleUntil("deleted") { ShadowToast.getTextOfLatestToast() == said }
        assertTrue(InMemoryAndroidKeyStore.keys.isEmpty())
        assertTrue(DpopRegistration.getStoredPublicKey().isEmpty())
    }
}
