/*
 * Suspend block that collects the dialog notices of the fragment's MFA view model and hands each
 * one to an MfaEventFragmentCollector.
 */
package unnamed

import com.bytedance.topgo.fragment.OTPVerifyDialogFragment
import kotlinx.coroutines.CoroutineScope

/** Collects the view model's dialog notices for [fragment]. */
class DialogNoticesCollector(private val fragment: OTPVerifyDialogFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.vpnMfaViewModel.dialogNotices.collect(MfaEventFragmentCollector(fragment))
    }
}
