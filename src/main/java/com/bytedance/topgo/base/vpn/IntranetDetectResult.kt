/*
 * Probes an intranet host by UDP-or-TCP ping and returns whether it answered.
 */
package com.bytedance.topgo.base.vpn

suspend fun intranetDetectResult(
    detectIp: String,
    detectPort: Int,
    timeoutMs: Int
): Boolean {
    return VpnLocationPingManager.reqUdpOrTcpPing(detectIp, detectPort, timeoutMs)
}
