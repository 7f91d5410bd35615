/*
 * Polls every 10 ms while the ping manager is running, and returns once the finished-ping count
 * for the given nodes reaches targetCount.
 */
package com.bytedance.topgo.base.vpn

import java.util.HashSet

import kotlinx.coroutines.delay

private suspend fun waitCloudPingDots(
    nodeIds: HashSet<Int>,
    targetCount: Int,
) {
    while (VpnLocationPingManager.isRunning()) {
        if (VpnLocationPingManager.getPingEndCount(nodeIds) >= targetCount) break
        delay(10)
    }
}
