/*
 * Starts one coroutine per location to ping its first node. It skips the location named "Auto" and
 * any node already marked tested. The function returns as soon as the coroutines are launched, not
 * when the pings finish, and completion is tracked through completedNodeIds.
 */
package com.bytedance.topgo.base.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.SdkUtils

internal suspend fun CoroutineScope.pingAllBeans(startTime: Long, vpnUdpTestEnabled: Boolean, completedNodeIds: MutableSet<Int>) {
        val locBeans = VpnLocationPingManager.locBeans ?: return
        SdkUtils.logInfo(VpnLocationPingManager.logTag, "pingpong start --- $startTime")
        try {
            locBeans.forEach { locBean ->
                if (!"Auto".equals(locBean.name)) {
                    // Only the first node of each location is pinged. A location with an empty
                    // node list is skipped, and later locations are still launched.
                    val dotBean = locBean.vpnDotBeans.getOrNull(0) ?: return@forEach
                    if (!dotBean.hastest) {
                        launch {
                            pingDot(dotBean, vpnUdpTestEnabled, locBean, completedNodeIds)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            SdkUtils.logError(VpnLocationPingManager.logTag, "failed to requestPingPong ", e)
        }
    }
