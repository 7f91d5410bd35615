/*
 * Identifies the chosen ZTNA node; any serverId of zero or below counts as automatic.
 */
package com.bytedance.topgo.base.vpn.ztna

data class ZtnaSelectedNode(
    val serverId: Int,
    val nodeName: String,
) {
    val isAuto: Boolean
        get() = serverId <= 0

    companion object {
        val AUTO = ZtnaSelectedNode(serverId = 0, nodeName = "Auto")
    }
}
