/*
 * Told when the employee Wi-Fi account page's disconnect finished (kind 7): the page leaves the
 * busy state and shows the network as not connected.
 */
package unnamed

import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment

class RefreshHandler(private val target: Any, private val kind: Int) : DisconnectListener {
    override fun onDisconnect(ssid: String) {
        val fragment = target as EmployeeWifiPwdFragment
        SdkUtils.logInfo(fragment.logTag, "disconnected $ssid ($kind)")
        fragment.mBinding.btnConnect.stopLoading()
        fragment.updateConnectButton(false)
    }
}
