/*
 * Marks one location's first node as tested, runs a single WireGuard ping or pingpong request for
 * the whole location, then records the node id.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnLocationBean

// 对单个节点测速: 先标记已测, 再按 UDP 开关选择 wg ping 或 pingpong, 完成后记录节点 id
internal suspend fun pingDot(
    dotBean: VpnLocationBean.VpnDotBean,
    vpnUdpTestEnabled: Boolean,
    locBean: VpnLocationBean,
    completedNodeIds: MutableSet<Int>
) {
    // This is set before the request, so a later pass skips this node even if the request throws.
    dotBean.hastest = true

                         if (vpnUdpTestEnabled) {
                        VpnLocationPingManager.requestWgPing(locBean)
                    } else {
                        VpnLocationPingManager.requestPingPong(locBean)
                    }

    completedNodeIds.add(dotBean.id)
}
