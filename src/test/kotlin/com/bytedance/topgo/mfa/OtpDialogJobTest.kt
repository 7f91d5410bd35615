package com.bytedance.topgo.mfa

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import backend.StandInServer
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment
import com.bytedance.topgo.trust.idleUntil
import com.bytedance.topgo.trust.startSignedIn
import backend.MfaRoutes
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.vpnjobs.ShadowVpnBuilder
import com.bytedance.topgo.vpnjobs.connectToCodeDialog
import com.bytedance.topgo.vpnjobs.homeWithVpnService
import com.bytedance.topgo.vpnjobs.leaveHome
import org.junit.Assert.assertFalse
import org.robolectric.annotation.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The second factor the app asks for before it shows the company OTP codes ("get_otp"):
 * the OTP dialog sends the SMS code when it opens, checks the typed code with the stand-in, tells
 * the page that asked ("get_otp_verified") and closes. In VPN mode (the connection's second factor the
 * node asks for after the home switch, shown by the home screen) a wrong code shows the refusal and
 * the dialog stays for another code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class OtpDialogJobTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = startSignedIn()
        TopGoApplication.lastMobileCodeSentAt = 0L
    }

    @After
    fun stop() {
        server.stop()
        // The resend cooldown is app-wide (static): later tests must not inherit this send.
        TopGoApplication.lastMobileCodeSentAt = 0L
    }

    @Test
    fun theSmsCodeIsSentCheckedAndTheAskingPageIsTold() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var verified = false
        activity.supportFragmentManager.setFragmentResultListener("get_otp_verified", activity) { _, _: Bundle -> verified = true }
        val bean = MfaTypeBean().apply { type = "mobile"; types = listOf("mobile") }
        val dialog = OTPVerifyDialogFragment().apply { arguments = bundleOf("get_otp_types" to bean) }
        dialog.show(activity.supportFragmentManager, "OTPVerifyDialogFragment")
        idleUntil("code sent") { server.state.sentCodes["alice/mobile"] != null }

        val binding = dialog.binding!!
        idleUntil("dialog ready") { binding.btnPositive.isEnabled }
        binding.etCode.setText(server.state.sentCodes["alice/mobile"])
        binding.btnPositive.performClick()
        idleUntil("verified") { verified }
        idleUntil("closed") { activity.supportFragmentManager.findFragmentByTag("OTPVerifyDialogFragment") == null }
        assertTrue(verified)
    }

    @Test
    fun aWrongVpnCodeShowsTheRefusalAndTheDialogStays() {
        MfaRoutes.requireMfa(server, "vpn", "mobile")
        val home = homeWithVpnService(server)
        val main = home.get()
        try {
            // The home switch connects; the node asks for the company's second factor.
            val dialog = connectToCodeDialog(main, server)
            val binding = dialog.binding!!
            ShadowToast.reset()
            binding.etCode.setText(if (server.state.sentCodes["alice/mobile"] == "000000") "111111" else "000000")
            binding.btnPositive.performClick()
            idleUntil("refusal shown") { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
            idleUntil("ready again") { binding.btnPositive.isEnabled }
            assertEquals("", binding.etCode.text.toString())
            assertTrue(dialog.dialog!!.isShowing)
            assertEquals(dialog, main.supportFragmentManager.findFragmentByTag("OTPVerifyDialogFragment"))
            assertFalse(UnifiedVpnRouter.getInstance(true, true).isConnected())
        } finally {
            leaveHome(home)
        }
    }
}
