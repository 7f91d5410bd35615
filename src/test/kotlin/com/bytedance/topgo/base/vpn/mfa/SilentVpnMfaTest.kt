package com.bytedance.topgo.base.vpn.mfa

import backend.MfaRoutes
import backend.StandInServer
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.WgaVpnService
import com.bytedance.topgo.vpnjobs.ShadowVpnBuilder
import com.bytedance.topgo.vpnjobs.bindableService
import com.bytedance.topgo.vpnjobs.leaveSignedIn
import com.bytedance.topgo.vpnjobs.signedInWithOtp
import com.bytedance.topgo.vpnjobs.tileOnThenOff
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The VPN second factor passed silently: after a tap on the quick-settings tile the node asks for
 * the company's second factor, an OTP first, and the app answers with the code of the account's
 * default OTP kept on the device; no code is sent, the tunnel comes up and the tile learns it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class SilentVpnMfaTest {
    private lateinit var server: StandInServer
    private lateinit var service: WgaVpnService

    @Before
    fun signIn() {
        server = signedInWithOtp()
        service = bindableService(WgaVpnService::class.java)
    }

    @After
    fun stop() = leaveSignedIn(server)

    @Test
    fun theVpnSecondFactorIsPassedWithTheLocalOtp() {
        MfaRoutes.requireMfa(server, "vpn", "otp", "mobile")
        val answers = mutableListOf<String>()
        val verify = server.handler("POST", "/api/mfa/code/verify")
        server.route("POST", "/api/mfa/code/verify") { r -> answers.add("${r.str("mfa_scene")}/${r.str("code_type")}"); verify.handle(r) }
        tileOnThenOff {
            assertEquals(ConnStatus.ConnStatusSuccess, service.mVpnManager.vpnStatus!!.entity.status)
            assertEquals(listOf("vpn/otp"), answers)
            assertTrue(server.state.sentCodes.isEmpty())
        }
    }
}
