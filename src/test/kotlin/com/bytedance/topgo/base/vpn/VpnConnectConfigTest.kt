/*
 * Exercises ServerOperator.getVpnConfigParams against a signed-in StandInServer. nodeBean fetches
 * the VPN list, turns it into locations and picks the first one that is not Auto, in split mode.
 * With the server's OTP stored as the default account, the operator must return params with an
 * address in 10.86.0.x and a sign token. It must also store those params on the bean's entity.
 * With no OTP stored, it returns null, keeps the server's code and holds an MFA request to take.
 */
package com.bytedance.topgo.base.vpn

import android.net.Uri
import backend.StandInServer
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.trust.startSignedIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ApiClient
import unnamed.HomeApi
import unnamed.OtpDbHelper
import unnamed.VpnApi
import unnamed.VpnListUtils

/**
 * The WireGuard connect's configuration step as VpnManagerImpl runs it: the signed-in user's
 * locations from /api/vpn/list, then ServerOperator asks the node for a tunnel with a fresh key
 * pair and the user's one-time password.
 */
@RunWith(RobolectricTestRunner::class)
class VpnConnectConfigTest {
    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = startSignedIn()
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * runBlocking bridges the suspend API call; first throws if every location is Auto.
     */
    private fun nodeBean(): VpnInfoBean = runBlocking {
        val dots = ApiClient.createService(VpnApi::class.java).getVpnList().data
        val node = VpnListUtils().toLocationList(dots)!!.first { !it.isAuto }
        VpnInfoBean().apply {
            location = node
            mode = VpnInfoBean.VpnMode.SPLIT
        }
    }

    @Test
    fun theNodeHandsOutATunnelForTheUsersOneTimePassword() {
        // The user's company OTP, stored as the home screen stores it (the default account).
        val otp = Uri.parse(runBlocking { ApiClient.createService(HomeApi::class.java).getOtp().data!!.url })
        // Emptying the table first makes this the only stored account.
        OtpDbHelper.getInstance().deleteAll()
        // The secret comes from the otpauth URL the server hands out, so codes made on the device
        // match what the server checks.
        OtpDbHelper.getInstance().insertOtp("Corp", "alice", otp.getQueryParameter("secret")!!, null, OtpDbHelper.TYPE_DEFAULT, 0, null, null)
        val bean = nodeBean()

        val params = ServerOperator().getVpnConfigParams(bean)

        assertNotNull(params)
        assertTrue(params!!.localAddr, params.localAddr.startsWith("10.86.0."))
        assertTrue(params.signToken.isNotEmpty())
        // On success the params are written onto the bean as well as returned.
        assertEquals(params, bean.entity.params)
    }

    @Test
    fun withoutAOneTimePasswordTheNodeAsksForSecondVerification() {
        OtpDbHelper.getInstance().deleteAll()
        val bean = nodeBean()
        val operator = ServerOperator()

        assertNull(operator.getVpnConfigParams(bean))
        assertEquals(20210002, operator.code)
        assertNotNull(operator.takeMfaRequest())
        // On failure the bean's params stay unset.
        assertNull(bean.entity.params)
    }
}
