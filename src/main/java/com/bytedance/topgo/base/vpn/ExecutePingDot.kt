/*
 * Pings one location through its first node, the same way as pingDot. After recording the node id,
 * it also increments VpnLocationPingManager.mPingEndCount.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnLocationBean
import unnamed.SdkUtils

// 对单个节点测速, 完成后记录节点 id 并累加结束计数
internal suspend fun executePingDot(
    dotBean: VpnLocationBean.VpnDotBean,
    vpnUdpTestEnabled: Boolean,
    locBean: VpnLocationBean,
    completedNodeIds: MutableSet<Int>
) {
    dotBean.hastest = true

    if (vpnUdpTestEnabled) {
        VpnLocationPingManager.requestWgPing(locBean)
    } else {
        VpnLocationPingManager.requestPingPong(locBean)
    }

    completedNodeIds.add(dotBean.id)
    VpnLocationPingManager.mPingEndCount.incrementAndGet()
    SdkUtils.bracketTag(VpnLocationPingManager.logTag)
}
