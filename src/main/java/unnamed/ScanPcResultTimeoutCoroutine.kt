/*
 * Runs the scan-result polling loop under a 60-second limit and turns each way it ends into a log
 * entry, a failure message, or both.
 */
package unnamed

import com.bytedance.topgo.loginv2.activity.LoginV2ScanPCResultActivity
import com.volcengine.corplink.R
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeout

// Polls the scan result for at most one minute and reports timeout or failure.
suspend fun checkScanPcResultWithTimeout(activity: LoginV2ScanPCResultActivity) {
    try {
        // pollScanPcResult never returns normally, so this block exits only by timeout,
        // cancellation or another exception.
        withTimeout(60000L) { pollScanPcResult(activity) }
    } catch (e: TimeoutCancellationException) {
        activity.showFailure(activity.getString(R.string.login_v2_scan_pc_timeout))
        SdkUtils.logError("LoginV2ScanPCResultActivity", "Loop check timeout", e)
    } catch (e: CancellationException) {
        SdkUtils.logError("LoginV2ScanPCResultActivity", "Loop check canceled", e)
    } catch (e: Exception) {
        SdkUtils.logInfo("LoginV2ScanPCResultActivity", "Loop check error: " + e.message)
        activity.showFailure(activity.getString(R.string.login_v2_scan_pc_failed))
    } finally {
        // isChecking is reset on every exit path, including cancellation.
        activity.isChecking = false
    }
}
