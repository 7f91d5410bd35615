/*
 * Launches a ping coroutine for each location's first node in the receiver scope. It skips the
 * "Auto" location, dedicated locations and nodes already marked tested. Because the launches join
 * the caller's scope, executePingRun waits for all of them by wrapping this call in withContext.
 */
package com.bytedance.topgo.base.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.SdkUtils

internal suspend fun CoroutineScope.executePingAll(vpnUdpTestEnabled: Boolean, completedNodeIds: MutableSet<Int>) {
        val locBeans = VpnLocationPingManager.locBeans ?: return
        SdkUtils.bracketTag(VpnLocationPingManager.logTag)
        try {
            locBeans.forEach { locBean ->
                if ("Auto".equals(locBean.name)) {
                    return@forEach
                }
                // 独享线路跳过
                if (locBean.isDeticated()) {
                    return@forEach
                }
                // A location with an empty node list is skipped, and later locations are still
                // launched.
                val dotBean = locBean.vpnDotBeans.getOrNull(0) ?: return@forEach
                if (!dotBean.hastest) {
                    launch {
                        executePingDot(dotBean, vpnUdpTestEnabled, locBean, completedNodeIds)
                    }
                }
            }
        } catch (e: Exception) {
            SdkUtils.logError(VpnLocationPingManager.logTag, "failed to requestPingPong ", e)
        }
    }
