/*
 * Listens for MFA dialog fragments detaching and keeps MainActivity's pending MFA state and
 * rendering in step with them.
 */
package com.bytedance.topgo.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import com.bytedance.topgo.fragment.DPOPMfaDialogFragment
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment

class MfaFragmentLifecycleCallbacks(
    private val activity: MainActivity
) : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentDetached(fm: FragmentManager, fragment: Fragment) {
        val isOtpFragment = fragment is OTPVerifyDialogFragment
        // A detached OTP dialog with no VPN request id, outside a configuration change, clears
        // pendingOtpMfa and rebinds the view model to the adapter's current pending challenge.
        if (isOtpFragment && (fragment as OTPVerifyDialogFragment).getVpnRequestId() == null && !activity.isChangingConfigurations) {
            activity.pendingOtpMfa = null
            activity.vpnMfaViewModel.bind(VpnMfaAdapter.getInstance().pending.value)
        }
        if (isOtpFragment || fragment is DPOPMfaDialogFragment) {
            // Posting delays the render until the detach has finished, and the isDestroyed check
            // skips it if the activity died in the meantime.
            activity.mBinding.root.post { renderConnectionMfaIfAlive(activity) }
        }
    }

    companion object {
        private fun renderConnectionMfaIfAlive(activity: MainActivity) {
            if (!activity.isDestroyed) {
                activity.renderConnectionMfa()
            }
        }
    }
}
