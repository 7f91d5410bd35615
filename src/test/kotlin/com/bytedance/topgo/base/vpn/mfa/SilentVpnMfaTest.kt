package com.bytedance.topgo.base.vpn.mfa

import backend.MfaRoutes
import backend.StandInServer
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.vpnjobs.ShadowVpnBuilder
import com.bytedance.topgo.vpnjobs.homeWaitFor
import com.bytedance.topgo.vpnjobs.homeWithVpnService
import com.bytedance.topgo.vpnjobs.leaveHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The VPN second factor passed silently: after the home switch the node asks for the company's
 * second factor, an OTP first, and the app answers with the code of the account's default OTP kept
 * on the device; no code is sent and nothing is typed before the tunnel comes up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class SilentVpnMfaTest {
    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = startSignedIn()
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun theVpnSecondFactorIsPassedWithTheLocalOtp() {
        MfaRoutes.requireMfa(server, "vpn", "otp", "mobile")
        val answers = mutableListOf<String>()
        val verify = server.handler("POST", "/api/mfa/code/verify")
        server.route("POST", "/api/mfa/code/verify") { r -> answers.add("${r.str("mfa_scene")}/${r.str("code_type")}"); verify.handle(r) }
        val home = homeWithVpnService(server)
        try {
            home.get().connectVpn()
            homeWaitFor("connected") { UnifiedVpnRouter.getInstance(true, true).isConnected() }
            assertEquals(listOf("vpn/otp"), answers)
            assertTrue(server.state.sentCodes.isEmpty())
        } finally {
            leaveHome(home)
        }
    }
}
