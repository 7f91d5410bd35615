/*
 * Runs the UDP and TCP detection jobs concurrently and sends both results, with vpnNetType, to the
 * metrics manager.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun VpnManagerImpl.protocolDetect(
    vpnNetType: Int,
    bean: VpnInfoBean,
    ip: String,
    port: Int
) {
    // coroutineScope returns only after both children finish, and a failure in one cancels the
    // other.
    coroutineScope {
        val deferredUdp = async {
            udpDetectJob(bean, ip, port)
        }
        val deferredTcp = async {
            tcpDetectJob(bean, ip, port)
        }

        // Both jobs are already running, so awaiting them in turn costs nothing extra, and
        // statEvent fires only after both results exist.
        val mCurUdp = deferredUdp.await()
        val mCurTcp = deferredTcp.await()

        VpnMetricManager.statEvent(vpnNetType, mCurUdp, mCurTcp)
    }
}
