/*
 * Suspends while pinging the VPN locations taken from a diagnose result, and returns the ping
 * manager's boolean result.
 */
package unnamed

import com.bytedance.topgo.base.diagnose.CheckVpnItem.DiagnoseResultVpn
import com.bytedance.topgo.base.vpn.VpnLocationPingManager

suspend fun VpnPingCoroutine(item: DiagnoseResultVpn): Boolean {
    val locations = item.vpnLocationBeans
    return VpnLocationPingManager.excuteSuspend(locations)
}
