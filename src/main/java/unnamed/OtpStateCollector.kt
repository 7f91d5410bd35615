/*
 * Wraps collection of the OTP dialog's MFA state flow as a suspend lambda, handing each state to a
 * collector built with kind 0.
 */
package unnamed

import com.bytedance.topgo.fragment.OTPVerifyDialogFragment
import kotlinx.coroutines.CoroutineScope

class OtpStateCollector(private val fragment: OTPVerifyDialogFragment) :
    suspend (CoroutineScope) -> Unit {
    // Collects the MFA view model's state for as long as the scope is active; this never returns normally
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.vpnMfaViewModel.state.collect(MfaFragmentCollector(fragment))
    }
}
