/*
 * Results for the VPN settings page, by kind: 0 an export request failed, 1 a new location list
 * (kept as the network list and pinged), 2 new exports, 3 a new gateway node list, 4 the gateway
 * node list could not be refreshed. Lists only redraw the page while it shows the matching mode.
 */
package unnamed

import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.ztna.ZtnaFetchResult
import com.bytedance.topgo.bean.VpnExportListInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.fragment.VpnSettingFragment

class VpnSettingObserver(
    private val fragment: VpnSettingFragment,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                fragment.isFetchingExports = false
                fragment.hideProgressIfIdle()
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val locations = value as List<VpnLocationBean>?
                if (!locations.isNullOrEmpty()) {
                    VpnLocationCacheManager.setNetworkVpnLocBeans(locations)
                    fragment.pingVpnLocations()
                    // Stays true until the ping result (PingResultTask) comes back.
                    fragment.isPingPending = VpnLocationPingManager.isRunning()
                } else {
                    fragment.hideProgressIfIdle()
                    fragment.updateNodeList(fragment.currentVpnProtocol)
                }
            }
            2 -> {
                fragment.hideProgressIfIdle()
                fragment.updateVpnExports((value as VpnExportListInfoBean?)?.exports)
            }
            3 -> if (fragment.currentVpnProtocol == FinalVpnProtocol.PROXY) {
                fragment.updateNodeList(FinalVpnProtocol.PROXY)
            }
            else -> {
                fragment.hideProgressIfIdle()
                val message = (value as? ZtnaFetchResult<*>)?.message
                if (!message.isNullOrEmpty()) {
                    ToastUtils.show(message)
                }
                if (fragment.currentVpnProtocol == FinalVpnProtocol.PROXY) {
                    fragment.updateNodeList(FinalVpnProtocol.PROXY)
                }
            }
        }
    }
}
