/*
 * Signs alice in to a local StandInServer with device keys enabled, then drives the DPoP flow from
 * the app's side. The flow covers the registration check, binding through a mobile one-time code,
 * a ZTNA cluster-list call, recovery after the key store is emptied, and the tunnel engine turning
 * DPoP on. signIn runs before each test and points activate_host at the server, and stop shuts the
 * server afterwards. The helpers poll the main looper until LiveData or registration state
 * settles, so each step's result is in place before the next one starts.
 */
package unnamed

import android.os.Looper
import backend.MfaRoutes
import backend.StandInServer
import com.bytedance.topgo.base.dpop.DpopRegistrationState
import com.bytedance.topgo.base.vpn.DpopVpnRecovery
import com.bytedance.topgo.base.vpn.ztna.TgwDpopController
import com.bytedance.topgo.trust.lastCodeSent
import com.corplink.Tgw
import com.bytedance.topgo.viewmodel.MfaViewModel
import host.InMemoryAndroidKeyStore
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

/**
 * The device key (DPoP) against the back-end stand-in with device keys on for the company: the
 * background registration check, a key created in the (host stand-in) Android keystore and bound
 * by a second factor, a ZTNA control-plane call signed with it, and the recovery after the keystore
 * lost the key.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceKeyTest {
    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = StandInServer(0).start()
        server.state.addAccount("alice", "s3cret-Pass", "Alice Example", "alice@example.org", "13900000000")
        MfaRoutes.enableDpop(server, false, "mobile")
        AppConfig.putString("activate_host", server.baseUrl())
        // The password goes as the lower-case SHA-256 hex of its text, while the account was
        // created with the plain text. Code 0 is the accepted login.
        val body = """{"user_name":"alice","password":"${sha256Hex("s3cret-Pass")}"}""".toRequestBody("application/json".toMediaType())
        assertEquals(0, SourceHolder.defaultSource.service.login(body).blockingFirst().code)
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun aKeyBoundByASecondFactorSignsTheZtnaCalls() {
        // Before any binding, the first check finds device keys enabled on the server but no key
        // registered for the device.
        val first = runBlocking { DpopRegistration.scheduleRegistration(true, false).await() }!!
        assertEquals(DpopRegistrationState.UNREGISTERED, first.state)
        assertTrue(first.remote.enabled)

        bindWithSecondFactor()
        val registered = MfaRoutes.registeredKey(server, "alice")
        // The key id the server stored for alice equals the public key the app keeps, and the host
        // key store holds exactly one key.
        assertEquals(registered.keyId, DpopRegistration.getStoredPublicKey())
        assertEquals(1, InMemoryAndroidKeyStore.keys.size)

        assertEquals(0, clusterListCode())
        // The signed call returns 0, and the server accepted exactly one proof, on the
        // cluster-list path.
        assertEquals(listOf("/api/network/v1/ztna/cluster/list"), MfaRoutes.acceptedProofs(server).toList())
    }

    @Test
    fun aKeyTheKeystoreLostIsReplacedAndBoundAgain() {
        runBlocking { DpopRegistration.scheduleRegistration(true, false).await() }
        bindWithSecondFactor()
        val lostKeyId = DpopRegistration.getStoredPublicKey()
        // Empties the host key store while the app still keeps the stored public key of the lost
        // key.
        InMemoryAndroidKeyStore.keys.clear()

        val code = clusterListCode()
        // With the key gone, the same call now gets KEY_PROOF_FAILED instead of 0, and that code
        // is what the recovery is given.
        assertEquals(MfaRoutes.KEY_PROOF_FAILED, code)
        // The VPN side hands the server's code to the recovery, which re-keys and asks again.
        @Suppress("UNCHECKED_CAST")
        val recovery = DpopVpnRecovery({ mode -> DpopRegistration.requestRecovery(mode as com.bytedance.topgo.base.dpop.DpopRecoveryMode) }, { })
            .onError(code) as Deferred<DpopRegistrationResult?>
        // Recovery leaves the state at RECOVERY_REQUIRED with a new stored public key. That key
        // must be bound by a second factor again before the cluster-list call passes.
        val recovered = runBlocking { recovery.await() }!!
        assertEquals(DpopRegistrationState.RECOVERY_REQUIRED, recovered.state)
        val newKeyId = DpopRegistration.getStoredPublicKey()
        assertNotEquals(lostKeyId, newKeyId)

        bindWithSecondFactor()
        assertEquals(newKeyId, MfaRoutes.registeredKey(server, "alice").keyId)
        assertEquals(0, clusterListCode())
    }

    @Test
    fun theTunnelEngineSignsWithTheBoundKey() {
        runBlocking { DpopRegistration.scheduleRegistration(true, false).await() }
        bindWithSecondFactor()
        val log = mutableListOf<String>()
        // Collects every engine log line given to the callback. The assertion message prints the
        // whole log when no line starts with "dpop enabled".
        Tgw.setLogCallback(3) { _, message -> log.add(message) }
        // use closes the controller when the block ends or when the assertion throws.
        TgwDpopController.open(RuntimeEnvironment.getApplication()).use {
            it.prepare()
            it.enable()
            assertTrue(log.toString(), log.any { line -> line.startsWith("dpop enabled") })
        }
        Tgw.clearLogCallback()
    }

    /** The OTP-reveal second factor (mobile code) through MfaViewModel, which binds the prepared key. */
    private fun bindWithSecondFactor() {
        val viewModel = MfaViewModel(RuntimeEnvironment.getApplication())
        // The server records the code it sends, and lastCodeSent reads it back under alice/mobile
        // for the check below.
        viewModel.sendMfaCode("get_otp", "mobile")
        // Waits until the send result is published, so the code exists before it is checked.
        await { viewModel.mfaSendResult.value }
        viewModel.checkVerifyCode("get_otp", lastCodeSent(server, "alice/mobile"), "mobile")
        assertEquals("success", await { viewModel.verifyMfaCodeResult.value }.result)
        // A successful verification is not enough on its own: the helper also waits until the
        // registration state reaches BOUND, so callers can sign at once.
        await { DpopRegistration.getStateHolder().state.value?.takeIf { it.state == DpopRegistrationState.BOUND } }
    }

    /** A ZTNA cluster-list call on the app's DPoP client; the envelope code. */
    private fun clusterListCode(): Int {
        // createZtnaClient builds its client from the OkHttpClient behind the app's Retrofit
        // instance.
        val client = DpopSessionManager.createZtnaClient(ApiClient.retrofit.callFactory() as OkHttpClient)
        client.newCall(Request.Builder().url(server.baseUrl() + "/api/network/v1/ztna/cluster/list").build()).execute().use {
            // The HTTP status is not read; the result is the code field of the JSON body, which is
            // 0 on success in these tests.
            return JSONObject(it.body!!.string()).getInt("code")
        }
    }

    /**
     * Polls read every 10 ms for up to ten seconds, idling the main looper before each read so
     * posted LiveData values land. It returns the first non-null value, and a timeout fails the
     * test with an AssertionError.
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
     * Lower-case hex of the SHA-256 of the text's UTF-8 bytes: two characters per byte, 64 in all.
     */
    private fun sha256Hex(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
