/*
 * Turns a three-state poll result into one callback: only true calls onConnectSuccess, while false
 * and null (timeout) call onConnectFailed with the stored error type.
 */
package unnamed

import com.bytedance.topgo.fragment.EmployeeWifiCertFragment
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr

class WifiConnectResultReporter(
    private val result: Boolean?,
    private val fragment: EmployeeWifiCertFragment,
    private val errType: WifiPeapConnErr,
) {
    fun run() {
        if (result == true) {
            fragment.connectCallback.onConnectSuccess()
        } else {
            fragment.connectCallback.onConnectFailed(errType)
        }
    }
}
