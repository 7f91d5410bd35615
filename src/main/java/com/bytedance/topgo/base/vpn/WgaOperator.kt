/*
 * Brings the WireGuard tunnel up and down inside WgaVpnService: builds the TUN interface from the
 * configuration the node handed out (address, MTU, DNS, and the full or split route table of the
 * mode), hands its descriptor to the engine through WgHelper and records the outcome on the bean's
 * entity: status for a connect, reConnectStatus for a reconnect.
 */
package com.bytedance.topgo.base.vpn

import android.app.PendingIntent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.bytedance.topgo.bean.VpnInfoBean
import unnamed.SdkUtils
import wireguard.Wireguard

class WgaOperator(
    private val vpnService: WgaVpnService,
    private val configureIntent: PendingIntent?,
) {
    companion object {
        private const val TAG = "WgaOperator"
        private const val DEFAULT_MTU = 1400
    }

    @Volatile
    private var tunInterface: ParcelFileDescriptor? = null

    fun connectVpn(bean: VpnInfoBean, params: ServerOperator.ConfigParams) {
        bean.entity.status = bringUp(bean, params)
        if (bean.entity.status == ConnStatus.ConnStatusSuccess) {
            bean.entity.connectTime = System.currentTimeMillis()
        }
    }

    /** Swaps the tunnel for one on the new node; the result goes to reConnectStatus. */
    fun reConnectVpn(bean: VpnInfoBean, params: ServerOperator.ConfigParams) {
        val status = bringUp(bean, params)
        bean.entity.reConnectStatus = status
        if (status == ConnStatus.ConnStatusSuccess) {
            bean.entity.connectTime = System.currentTimeMillis()
        }
    }

    @Synchronized
    fun disconnectVpn(bean: VpnInfoBean?) {
        WgHelper.shutdown()
        closeTun()
        SdkUtils.logInfo(TAG, " (wg0) tunnel down, status=${bean?.entity?.status}")
    }

    /** The tunnel is up and the engine has not reported it broken. */
    fun checkVpnConnectOk(): Boolean = tunInterface != null && !Wireguard.isBreak()

    @Synchronized
    private fun bringUp(bean: VpnInfoBean, params: ServerOperator.ConfigParams): ConnStatus {
        WgHelper.shutdown()
        closeTun()
        val builder = try {
            buildTun(bean, params)
        } catch (e: IllegalArgumentException) {
            SdkUtils.logError(TAG, " (wg0) bad tunnel address", e)
            return ConnStatus.TunConnStatusSetAddressFailed
        }
        val tun = try {
            builder.establish()
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (wg0) establish failed", e)
            null
        } ?: return ConnStatus.TunConnStatusFailed
        tunInterface = tun
        val tunOperator = TunOperator(vpnService)
        val status = WgHelper.startup(bean, tun.fd, tunOperator)
        if (status != ConnStatus.WgConnStatusOk) {
            WgHelper.shutdown()
            closeTun()
            return status
        }
        TunOperator.gTunOperator = tunOperator
        return ConnStatus.ConnStatusSuccess
    }

    private fun buildTun(bean: VpnInfoBean, params: ServerOperator.ConfigParams): VpnService.Builder {
        val mtu = if (params.mtu > 0) params.mtu else DEFAULT_MTU
        bean.selectedMtu = mtu
        val builder = vpnService.Builder()
            .setSession("wg0")
            .setMtu(mtu)
            .addAddress(params.localAddr, if (params.localPrefix in 1..32) params.localPrefix else 32)
        configureIntent?.let { builder.setConfigureIntent(it) }
        if (!params.localAddrV6.isNullOrEmpty()) {
            builder.addAddress(params.localAddrV6, 128)
        }
        val full = bean.mode == com.bytedance.topgo.bean.VpnInfoBean.VpnMode.FULL
        val routes = if (full) params.routeFullList.ifEmpty { listOf("0.0.0.0/0") } else params.routeSplitList
        val routesV6 = if (full) params.routeFullListV6 else params.routeSplitListV6
        (routes + routesV6 + params.ipNats + listOfNotNull(params.dnatVip.takeIf { it.isNotEmpty() }))
            .forEach { addRoute(builder, it) }
        listOfNotNull(params.dns, params.dnsBackup).filter { it.isNotBlank() }.forEach { dns ->
            runCatching { builder.addDnsServer(dns.trim()) }
                .onFailure { SdkUtils.logError(TAG, " (wg0) bad dns $dns", it) }
        }
        return builder
    }

    /** "a.b.c.d/len", "a.b.c.d" (a host) or an IPv6 form; a bad entry is logged and skipped. */
    private fun addRoute(builder: VpnService.Builder, route: String) {
        val text = route.trim()
        if (text.isEmpty()) return
        val address = text.substringBefore('/')
        val prefix = text.substringAfter('/', "").toIntOrNull() ?: if (address.contains(':')) 128 else 32
        runCatching { builder.addRoute(address, prefix) }
            .onFailure { SdkUtils.logError(TAG, " (wg0) bad route $route", it) }
    }

    private fun closeTun() {
        TunOperator.gTunOperator = null
        try {
            tunInterface?.close()
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (wg0) close tun failed", e)
        }
        tunInterface = null
    }
}
