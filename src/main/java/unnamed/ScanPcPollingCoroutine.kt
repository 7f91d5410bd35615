/*
 * Each second, asks the view model to check the current scan token, skipping while none is set;
 * the loop exits only by throwing.
 */
package unnamed

import com.bytedance.topgo.loginv2.activity.LoginV2ScanPCResultActivity
import kotlinx.coroutines.delay

// Checks the scan result once a second until cancelled.
suspend fun pollScanPcResult(activity: LoginV2ScanPCResultActivity): Nothing {
    while (true) {
        val token = activity.scanToken
        if (token != null) {
            activity.viewModel.scanPCCheck(token, ScanPcCheckCallback(activity, 1))
        }
        delay(1000L)
    }
}
