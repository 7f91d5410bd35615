/*
 * Probes the endpoint at the selected MTU plus 32, and requires a non-null vpnInfoBean.
 */
package com.bytedance.topgo.base.vpn

suspend fun VpnManagerImpl.mtuDetectResult(
    ip: String,
    port: Int
): Boolean = VpnLocationPingManager.reqMtuDetect(
    ip = ip,
    port = port,
    mtu = vpnInfoBean!!.selectedMtu + 32
)
