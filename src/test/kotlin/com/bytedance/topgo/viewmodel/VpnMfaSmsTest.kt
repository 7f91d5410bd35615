/*
 * Turns on the home page's VPN switch against a local server that requires a second factor,
 * answers the code dialog, and waits until the router reports a connection. Each test calls
 * leaveHome in finally, so a failing test still cancels a waiting challenge, disconnects and
 * destroys the page before the next test. homeWaitFor moves the looper clock in 50 ms steps while
 * it polls. The last-sent times of mobile and e-mail codes are cleared on both sides of each test.
 */
package com.bytedance.topgo.viewmodel

import backend.MfaRoutes
import backend.StandInServer
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.trust.startSignedIn
import com.bytedance.topgo.vpnjobs.ShadowVpnBuilder
import com.bytedance.topgo.vpnjobs.connectToCodeDialog
import com.bytedance.topgo.vpnjobs.homeWaitFor
import com.bytedance.topgo.vpnjobs.homeWithVpnService
import com.bytedance.topgo.vpnjobs.leaveHome
import com.volcengine.corplink.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The VPN second factor by SMS: the home switch connects through WgaVpnService, the node asks for
 * the second factor the company set (a mobile code), the home page's dialog sends the code, the
 * user types it and the tunnel comes up; or, after a wrong SMS code, the user switches the dialog to
 * e-mail and the e-mail code connects.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class VpnMfaSmsTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
        // Zeroed so that no code sent in an earlier test leaves a last-sent time behind.
        TopGoApplication.lastMobileCodeSentAt = 0L
        TopGoApplication.lastEmailCodeSentAt = 0L
    }

    @After
    fun stop() {
        server.stop()
        TopGoApplication.lastMobileCodeSentAt = 0L
        TopGoApplication.lastEmailCodeSentAt = 0L
    }

    @Test
    fun theVpnSecondFactorPassesBySmsCode() {
        // Mobile is the only second factor offered.
        MfaRoutes.requireMfa(server, "vpn", "mobile")
        val home = homeWithVpnService(server)
        val main = home.get()
        try {
            val dialog = connectToCodeDialog(main, server)
            val binding = dialog.binding!!
            // Types the code the server recorded as sent to alice by SMS (key "alice/mobile").
            binding.etCode.setText(server.state.sentCodes["alice/mobile"])
            binding.btnPositive.performClick()
            homeWaitFor("connected") { UnifiedVpnRouter.getInstance(true, true).isConnected() }
        } finally {
            leaveHome(home)
        }
    }

    @Test
    fun afterAWrongSmsCodeTheDialogSwitchesToEmail() {
        // Mobile comes first, with e-mail as the alternative the dialog can switch to.
        MfaRoutes.requireMfa(server, "vpn", "mobile", "email")
        val home = homeWithVpnService(server)
        val main = home.get()
        try {
            val dialog = connectToCodeDialog(main, server)
            val binding = dialog.binding!!
            // A code the server never sent, so the check is refused.
            binding.etCode.setText("000000")
            binding.btnPositive.performClick()
            // Waits until the server has dropped the mobile code and the negative button is
            // enabled again.
            homeWaitFor("wrong code refused") { server.state.sentCodes["alice/mobile"] == null && binding.btnNegative.isEnabled }
            // After the refusal, the negative button offers e-mail.
            assertEquals(main.getString(R.string.account_mfa_email), binding.btnNegative.text.toString())
            binding.btnNegative.performClick()
            homeWaitFor("e-mail code sent") { server.state.sentCodes["alice/email"] != null }
            assertEquals(main.getString(R.string.otp_mfa_title_email), binding.tvTitle.text.toString())
            // Waits for the positive button to be enabled again before typing the e-mail code.
            homeWaitFor("dialog ready") { binding.btnPositive.isEnabled }
            binding.etCode.setText(server.state.sentCodes["alice/email"])
            binding.btnPositive.performClick()
            homeWaitFor("connected") { UnifiedVpnRouter.getInstance(true, true).isConnected() }
        } finally {
            leaveHome(home)
        }
    }
}
