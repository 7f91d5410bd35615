/*
 * Polls for a Wi-Fi connection for at most 20 seconds, then reports success or failure to the
 * fragment's callback on the main thread, and finally logs the outcome.
 */
package unnamed

import com.bytedance.topgo.fragment.EmployeeWifiCertFragment
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class WifiConnectCheck(
    private val fragment: EmployeeWifiCertFragment,
    private val errType: WifiPeapConnErr,
) {
    suspend fun run() {
        // Null when polling did not finish within the timeout.
        val connectSuccess = withTimeoutOrNull(20_000L) {
            WifiConnectPoller(fragment).run()
        }
        withContext(Dispatchers.Main) {
            // Both false and a timeout (null) are reported as failure with errType.
            WifiConnectResultReporter(connectSuccess, fragment, errType).run()
        }
        SdkUtils.logInfo(fragment.logTag, "checkWifiConnected connectSuccess=$connectSuccess")
    }
}
