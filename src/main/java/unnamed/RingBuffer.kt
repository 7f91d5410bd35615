/*
 * R8 kept several roles under this name. The one written here is the employee Wi-Fi account page's
 * connection result handler (EmployeeWifiPwdFragment.resultHandler): it ends the connecting state
 * and shows the joined network or why it was not joined. Other users add their constructor beside
 * this one.
 */
package unnamed

import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr

class RingBuffer(private val fragment: EmployeeWifiPwdFragment) : ConnectCallback {
    fun onSuccess() {
        fragment.forceDisabled = false
        fragment.mBinding.btnConnect.stopLoading()
        fragment.updateConnectButton(true)
    }

    fun onError(err: WifiPeapConnErr?) {
        fragment.forceDisabled = false
        fragment.mBinding.btnConnect.stopLoading()
        fragment.updateConnectButton(false)
        ToastUtils.show((err ?: WifiPeapConnErr.ERR_COULD_NOT_CONNECT).msg)
    }

    /** A failure reported outside the connect flow (the system's add-network answer). */
    fun offer(err: WifiPeapConnErr) = onError(err)

    override fun onConnected(ssid: String) = onSuccess()

    override fun onConnectError(err: WifiPeapConnErr) = onError(err)
}
