/*
 * Immutable row for one ZTNA server node that keeps the source bean in raw. The speed tester
 * replaces only delayMs and testState, through copy.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.ZtnaServerItemBean

data class ZtnaNodeUiModel(
    val stableId: String,
    val serverId: Int,
    val displayName: String,
    val address: String,
    val resolvedAddressIp: String,
    val internalIp: String,
    val port: Int,
    val visible: Boolean,
    val delayMs: Long,
    val testState: ZtnaNodeTestState,
    val raw: ZtnaServerItemBean
) {
    /**
     * Only stableId decides this, so the speed tester skips any node whose id is "auto".
     */
    val isAuto: Boolean
        get() = stableId == AUTO_STABLE_ID

    companion object {
        const val AUTO_STABLE_ID = "auto"
    }
}
