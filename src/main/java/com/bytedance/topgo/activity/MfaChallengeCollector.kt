/*
 * Binds each VPN MFA challenge to the view model only when no OTP dialog already owns the flow,
 * and always re-renders the connection MFA afterwards.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.bean.VpnMfaChallenge
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment
import kotlinx.coroutines.flow.FlowCollector

internal class MfaChallengeCollector(private val activity: MainActivity) : FlowCollector<VpnMfaChallenge?> {
    override suspend fun emit(value: VpnMfaChallenge?) {
        val dialog = activity.supportFragmentManager.findFragmentByTag("OTPVerifyDialogFragment") as? OTPVerifyDialogFragment
        val pendingOtpRendered = activity.pendingOtpMfa != null
        val staleDialog = dialog != null && dialog.getVpnRequestId() == null
        // Binding is skipped when an OTP MFA is pending, when an OTP dialog has no VPN request id,
        // or while the configuration is changing.
        if (!pendingOtpRendered && !staleDialog && !(activity.isChangingConfigurations())) {
            activity.vpnMfaViewModel.bind(value)
        }
        activity.renderConnectionMfa()
    }
}
