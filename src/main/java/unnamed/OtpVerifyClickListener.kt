/*
 * Click handler for the OTP dialog, where kind picks the action. Kind 0 cancels any pending VPN
 * MFA request and closes the dialog, kind 1 switches to another delivery type, kind 2 sends a code
 * for the selected type, and any other kind submits the entered code. Kind 1 behaves differently
 * depending on whether a VPN request id exists. Without one, the dialog changes type itself; with
 * one, the choice is passed to the VPN MFA view model.
 */
package unnamed

import android.view.View
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment

class OtpVerifyClickListener(val fragment: OTPVerifyDialogFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // Cancel runs only when both the request id and the connection generation are
                // non-null.
                fragment.getVpnRequestId()?.let { fragment.getVpnConnectionGeneration()?.let { it1 -> VpnMfaAdapter.getInstance().cancel(it, it1) } }
                fragment.dismissAllowingStateLoss()
            }
            // Clicks are ignored while a send is in progress.
            1 -> if (!fragment.sending) {
                // Candidates come from getAvailableTypes outside a VPN flow, and from types inside
                // one.
                val source = if (fragment.getVpnRequestId() == null) {
                    fragment.getAvailableTypes()
                }
                else {
                    fragment.types
                }
                val last: List<String> = source
                val type: String? = fragment.selectedType
                // Switch to the first other type that can receive a code
                val next: String? = last.firstOrNull { next ->
                    next != type && (next == "mobile" || next == "email")
                }
                // For example, types [otp, mobile] with mobile selected leaves no candidate, so
                // the dialog cancels and closes just as kind 0 does.
                if (next == null) {
                    fragment.getVpnRequestId()?.let { fragment.getVpnConnectionGeneration()?.let { it1 -> VpnMfaAdapter.getInstance().cancel(it, it1) } }
                    fragment.dismissAllowingStateLoss()
                    return
                }
                // Outside a VPN flow: clear the typed code, switch the type, refresh the view and
                // possibly send at once.
                if (fragment.getVpnRequestId() == null) {
                    val binding = fragment.binding
                    if (binding != null) {
                        binding.etCode.text?.clear()
                    }
                    fragment.selectedType = next
                    fragment.updateView()
                    fragment.autoSendIfNeeded()
                    return
                }
                val vpnRequestId = fragment.getVpnRequestId() ?: return
                val vpnConnectionGeneration = fragment.getVpnConnectionGeneration()
                if (vpnConnectionGeneration != null) {
                    fragment.vpnMfaViewModel.selectType(vpnRequestId, vpnConnectionGeneration, next)
                }
            }
            2 -> {
                val type: String? = fragment.selectedType
                // Nothing is sent while no type is selected.
                if (type != null) {
                    fragment.sendOTP(type)
                }
            }
            else -> fragment.submitOtp()
        }
    }
}
