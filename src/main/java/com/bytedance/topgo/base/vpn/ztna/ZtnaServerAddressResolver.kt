/*
 * Replaces a ZTNA server's host name by one of its addresses, looked up on the physical network,
 * so the engine and the TUN's exclude routes both get a numeric address. Addresses that already
 * are numeric, and names that do not resolve, are left as they are.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.base.vpn.ztna.net.PhysicalNetworkDns
import com.bytedance.topgo.bean.ZtnaServerListBean
import java.net.InetAddress
import unnamed.AddressUtils
import unnamed.SdkUtils

class ZtnaServerAddressResolver(
    private val lookup: (String) -> List<InetAddress>,
) {
    fun resolveInPlace(serverList: ZtnaServerListBean) {
        for (server in serverList.ztnaServers) {
            val host = server.address.trim()
            if (host.isEmpty() || AddressUtils.prefixLength(host) != 0) continue
            val resolved = try {
                lookup(host).firstOrNull()?.hostAddress
            } catch (e: Exception) {
                SdkUtils.logError(TAG, " (ztna) resolve $host failed", e)
                null
            } ?: continue
            server.address = resolved
        }
    }

    companion object {
        private const val TAG = "ZtnaServerAddressResolver"

        @JvmStatic
        fun resolve(host: String): List<InetAddress> = PhysicalNetworkDns().lookup(host)

        @JvmStatic
        fun physicalNetworkResolver(): ZtnaServerAddressResolver = ZtnaServerAddressResolver(::resolve)
    }
}
