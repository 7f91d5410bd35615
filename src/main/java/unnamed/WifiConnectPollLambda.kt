/*
 * Polls up to twenty times, one second apart, whether the fragment's wifiConnector reports a
 * connection to the current ssid name, logging each attempt and returning true as soon as it does.
 */
package unnamed

import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class WifiConnectPollLambda(private val fragment: EmployeeWifiPwdFragment) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope) : Boolean {
        val time = 1000L
        var connectSuccess=false
        for (i in 0 ..< 20) {
            val ssid = fragment.selectedSsid
            // A null ssid skips the check and leaves connectSuccess false, and a null
            // wifiConnector also counts as false.
            if (ssid != null) {
                connectSuccess=fragment.wifiConnector?.isConnectedToSsid(ssid.name)?: false
            }
            SdkUtils.logInfo(fragment.logTag, "checkWifiConnected index=$i connectSuccess=$connectSuccess")
            if (connectSuccess) {
                break
            }
            // The wait also follows the last failed attempt before false is returned.
            delay(time)
        }
        return connectSuccess
    }
}
