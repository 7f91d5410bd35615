/*
 * Shows the connect-failed dialog only when the supplied check returns true and the home
 * fragment's VPN status is neither connecting nor connected.
 */
package unnamed

import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.fragment.HomeFragment

class ShowErrorIfDisconnected(
    private val shouldShowError: suspend () -> Boolean,
    private val fragment: HomeFragment,
    private val status: ConnStatus,
    private val message: String,
    private val code: Int
) {
    suspend fun run() {
        // 若 VPN 正在连接或已连接，则不显示连接失败弹窗。
        if (!shouldShowError()) return
        if (fragment.vpnRouter.isConnecting || fragment.vpnRouter.isConnected()) return
        fragment.showConnectFailedDialog(status, message, code)
    }

}
