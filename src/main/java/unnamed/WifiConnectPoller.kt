/*
 * Checks up to 20 times, one second apart, whether the fragment's connector reports a connection
 * to the fragment's SSID, and returns true on the first match.
 */
package unnamed

import com.bytedance.topgo.fragment.EmployeeWifiCertFragment
import kotlinx.coroutines.delay

class WifiConnectPoller(
    private val fragment: EmployeeWifiCertFragment,
) {
    suspend fun run(): Boolean {
        for (i in 0 until 20) {
            val ssid = fragment.ssid
            // A missing SSID or connector counts as not connected.
            val isConnected = ssid?.let {
                fragment.wifiConnector?.isConnectedToSsid(it.name) ?: false
            } ?: false
            SdkUtils.logInfo(fragment.logTag, "checkWifiConnected index=$i connectSuccess=$isConnected")
            if (isConnected) {
                return true
            }
            delay(1_000L)
        }
        return false
    }
}
