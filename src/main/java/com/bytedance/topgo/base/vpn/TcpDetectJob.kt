/*
 * Sends one TCP ping to the endpoint when the current location supports TCP and updates the
 * manager's TCP failure and success counters.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import unnamed.SdkUtils

suspend fun VpnManagerImpl.tcpDetectJob(
    bean: VpnInfoBean,
    ip: String,
    port: Int
) = if (bean.location.currentDotBean.supportTcp()) {
    val tcpPingNano = VpnLocationPingManager.reqTcpSinglePing(
        ip = ip,
        port = port
    )

    SdkUtils.logInfo(VpnManagerImpl.logTag, " (wg0) [+] tryProtocolDetect tcp start tcpFailedCount=${mTcpDetectFailedCount.get()}")
    // -1 marks a failure, which raises the failure count and zeroes the success count, and a
    // success does the reverse; after two failures and then a success, the counts are 0 failed and
    // 1 succeeded.
    if (tcpPingNano == -1L) {
        mTcpDetectFailedCount.incrementAndGet()
        mTcpDetectSuccessCount.set(0)
    } else {
        mTcpDetectFailedCount.set(0)
        mTcpDetectSuccessCount.incrementAndGet()
    }
    SdkUtils.logInfo(VpnManagerImpl.logTag, " (wg0) [+] tryProtocolDetect tcp end tcpFailedCount=${mTcpDetectFailedCount.get()}")

    // A failed ping is reported as 2000
    if (tcpPingNano == -1L) 2000L else tcpPingNano
} else {
    // Locations without TCP support return 0 and leave the counters untouched.
    0L
}
