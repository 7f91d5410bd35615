package com.bytedance.topgo.base.vpn.mfa

import android.net.Uri
import backend.MfaRoutes
import backend.StandInServer
import com.bytedance.topgo.viewmodel.VpnMfaOperation
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.HomeApi
import unnamed.OtpDbHelper
import unnamed.SourceHolder
import java.security.MessageDigest

/**
 * The VPN second factor passed silently: the stand-in asks the "vpn" scene for an OTP, and the
 * authenticator answers with the code of the account's default OTP kept on the device.
 */
@RunWith(RobolectricTestRunner::class)
class SilentVpnMfaTest {
    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = StandInServer(0).start()
        server.state.addAccount("alice", "s3cret-Pass", "Alice Example", "alice@example.org", "13900000000")
        MfaRoutes.requireMfa(server, "vpn", "otp", "mobile")
        AppConfig.putString("activate_host", server.baseUrl())
        val password = MessageDigest.getInstance("SHA-256").digest("s3cret-Pass".toByteArray()).joinToString("") { "%02x".format(it) }
        val body = """{"user_name":"alice","password":"$password"}""".toRequestBody("application/json".toMediaType())
        assertEquals(0, SourceHolder.defaultSource.service.login(body).blockingFirst().code)
        // The default OTP the app keeps after sign-in.
        val url = Uri.parse(runBlocking { ApiClient.createService(HomeApi::class.java).getOtp() }.data!!.url)
        OtpDbHelper.getInstance().deleteAll()
        OtpDbHelper.getInstance().insertOtp(url.getQueryParameter("issuer"), "alice", url.getQueryParameter("secret")!!,
            null, OtpDbHelper.TYPE_DEFAULT, 0, null, null)
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun theVpnSecondFactorIsPassedWithTheLocalOtp() {
        var attempted = false
        val result = runBlocking { SilentVpnMfaAuthenticator().authenticate({ attempted = true }, { true }) }
        assertTrue(attempted)
        assertTrue(result.verified)
    }

    @Test
    fun aWrongLocalOtpGivesTheServersVerifyFailure() {
        val result = runBlocking { SilentVpnMfaAuthenticator(localOtp = { "000000" }).authenticate({}, { true }) }
        assertFalse(result.verified)
        assertEquals(VpnMfaOperation.VERIFY, result.failure!!.operation)
        assertEquals(10220001, result.failure!!.code)
    }
}
