/*
 * Routes an asynchronous result back to a VPN settings fragment; kind sets how the result is cast
 * and handled, with kinds 0 and 1 refreshing exports and any other kind processing a location
 * ping.
 */
package unnamed

import com.bytedance.topgo.base.vpn.VpnLocationCacheManager
import com.bytedance.topgo.bean.VpnExportInfoBean
import com.bytedance.topgo.fragment.VpnSettingFragment

class VpnSettingCallback(
    val fragment: VpnSettingFragment,
    val kind: Int,
) : ValueCallback<Any?> {
    override fun onResult(result: Any?) {
        when (kind) {
            0 -> {
                // The cast throws if the result is not export info, and a null result also makes
                // it throw because the target type is non-null.
                val bean = result as VpnExportInfoBean
                fragment.fetchVpnExports(true)
            }
            1 -> {
                val bean = result as VpnExportInfoBean
                fragment.fetchVpnExports(true)
            }
            else -> {
                // The ping manager hands back the list it tested.
                val beans = result as List<*>?
                SdkUtils.logInfo(fragment.TAG, "pingVpnLocation result")
                // Writes the network list into the cache before that list is read again and passed
                // to the fastest-node selection.
                VpnLocationCacheManager.setVpnLocBeans(
                    VpnLocationCacheManager.getNetworkVpnLocBeans()
                )
                val networkLocs = VpnLocationCacheManager.getNetworkVpnLocBeans()
                fragment.selectFastestCloudNode(networkLocs)
                fragment.vpnLocationViewModel.performPingResult()
                TimeoutScheduler.schedule(PingResultTask(fragment, 1))
                fragment.fetchVpnExports(false)
            }
        }
    }
}
