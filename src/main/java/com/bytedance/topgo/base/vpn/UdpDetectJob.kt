/*
 * Times one MTU-sized probe to the endpoint when the current location supports UDP and updates the
 * manager's UDP failure and success counters.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import unnamed.SdkUtils

suspend fun VpnManagerImpl.udpDetectJob(
    bean: VpnInfoBean,
    ip: String,
    port: Int
) = if (bean.location.currentDotBean.supportUdp()) {
    SdkUtils.logInfo(VpnManagerImpl.logTag, " (wg0) [+] tryProtocolDetect udp start udpFailedCount=${mUdpDetectFailedCount.get()}")
    val startTime = System.currentTimeMillis()
    // The probe size is the selected MTU plus 32, the same as in mtuDetectResult.
    val udpPingPass = VpnLocationPingManager.reqMtuDetect(
        ip = ip,
        port = port,
        mtu = bean.selectedMtu + 32
    )

    // Elapsed wall-clock milliseconds: a probe started at 1000 and finished at 1045 gives 45.
    val udpPingNano = System.currentTimeMillis() - startTime
    // A failure raises the failure count and zeroes the success count, and a pass does the
    // reverse.
    if (!udpPingPass) {
        mUdpDetectFailedCount.incrementAndGet()
        mUdpDetectSuccessCount.set(0)
    } else {
        mUdpDetectSuccessCount.incrementAndGet()
        mUdpDetectFailedCount.set(0)
    }
    SdkUtils.logInfo(VpnManagerImpl.logTag, " (wg0) [+] tryProtocolDetect udp end udpFailedCount=${mUdpDetectFailedCount.get()}")

    // A failed probe is reported as 2000
    if (!udpPingPass) 2000L else udpPingNano
} else {
    // Locations without UDP support return 0 and leave the counters unchanged.
    0L
}
