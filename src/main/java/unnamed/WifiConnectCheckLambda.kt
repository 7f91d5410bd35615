/*
 * Checks whether the device joined the fragment's Wi-Fi network after a connect attempt.
 * WifiConnectPollLambda polls under a 20-second timeout, WifiConnectResultLambda then reports the
 * outcome on the main dispatcher, and the result is logged.
 */
package unnamed

import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class WifiConnectCheckLambda(
    private val fragment: EmployeeWifiPwdFragment,
    private val errType: WifiPeapConnErr?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // null when polling did not finish within the timeout
        val connectSuccess: Boolean? = withTimeoutOrNull(20 * 1000L, WifiConnectPollLambda(fragment))

        // The resultHandler callbacks run on the main dispatcher, and the log line is written only
        // after withContext returns.
        withContext(Dispatchers.Main, WifiConnectResultLambda(connectSuccess, fragment, errType))

        SdkUtils.logInfo(fragment.logTag, "checkWifiConnected connectSuccess=$connectSuccess")
    }
}
