package com.bytedance.topgo.viewmodel

import android.os.Binder
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import backend.MfaRoutes
import backend.StandInServer
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import com.bytedance.topgo.bean.VpnMfaChallenge
import com.bytedance.topgo.bean.VpnMfaResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.SourceHolder
import java.lang.reflect.Proxy
import java.security.MessageDigest

/**
 * The VPN second factor by SMS: the stand-in asks the "vpn" scene for a mobile code, the view model
 * sends it, the user types it, and the VPN side gets a passed result.
 */
@RunWith(RobolectricTestRunner::class)
class VpnMfaSmsTest {
    private val server = StandInServer(0).start()

    @After
    fun stop() = server.stop()

    private fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun theVpnSecondFactorPassesBySmsCode() {
        server.state.addAccount("alice", "s3cret-Pass", "Alice Example", "alice@example.org", "13900000000")
        MfaRoutes.requireMfa(server, "vpn", "mobile")
        AppConfig.putString("activate_host", server.baseUrl())
        val password = MessageDigest.getInstance("SHA-256").digest("s3cret-Pass".toByteArray()).joinToString("") { "%02x".format(it) }
        val body = """{"user_name":"alice","password":"$password"}""".toRequestBody("application/json".toMediaType())
        assertEquals(0, SourceHolder.defaultSource.service.login(body).blockingFirst().code)

        // The VPN service's side of the binder: it records the result it is handed.
        val results = mutableListOf<VpnMfaResult>()
        val binder = Binder()
        val vpn = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VpnManager::class.java)) { _, m, args ->
            when (m.name) {
                "asBinder" -> binder
                "continueMfa" -> results.add(args[0] as VpnMfaResult).let { null }
                else -> if (m.returnType == java.lang.Boolean.TYPE) false else null
            }
        } as VpnManager
        val challenge = VpnMfaChallenge("req-1", 1L)
        VpnMfaAdapter.instance.onMfaRequired(vpn, challenge)
        await("pending challenge") { VpnMfaAdapter.instance.pending.value == challenge }

        val vm = VpnMfaViewModel(RuntimeEnvironment.getApplication())
        vm.bind(challenge)
        await("code sent") { server.state.sentCodes.containsKey("alice/mobile") }
        await("idle on mobile") { vm.state.value?.let { it.type == "mobile" && !it.busy && it.codeSentAt != null } == true }
        vm.verify("req-1", 1L, server.state.sentCodes["alice/mobile"]!!)

        await("result delivered") { results.isNotEmpty() }
        assertEquals(0, results.single().portalErrorCode)
        assertEquals("req-1", results.single().requestId)
        assertTrue(vm.state.value!!.finished)
    }
}
