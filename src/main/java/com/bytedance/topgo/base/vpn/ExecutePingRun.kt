/*
 * Runs one full ping pass and then reports its end through the callback, a refresh event and an
 * elapsed-time overview.
 */
package com.bytedance.topgo.base.vpn

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import unnamed.VpnLocationLoadEvent
import unnamed.ValueCallback
import unnamed.SdkUtils

// 在 IO 线程上等待所有节点测速结束, 然后回调并发送刷新事件
internal suspend fun executePingRun(callback: ValueCallback<Any?>?, startTime: Long, vpnUdpTestEnabled: Boolean, completedNodeIds: MutableSet<Int>) {
        // withContext returns only after every coroutine that executePingAll launched in its scope
        // has completed, so the lines below run after all pings are finished.
        withContext(Dispatchers.IO) {
            executePingAll(vpnUdpTestEnabled, completedNodeIds)
        }
        // This is cleared only after the wait, so isRun stays true for the whole pass.
        VpnLocationPingManager.isRun = false
        SdkUtils.logInfo(VpnLocationPingManager.logTag, "ping result callback = $callback")
        callback?.onResult(null)
        EventBus.getDefault().post(VpnLocationLoadEvent())
        val pingElapsedMs = System.currentTimeMillis() - startTime
        VpnLocationPingManager.logPingOverview("execute", VpnLocationPingManager.locBeans, pingElapsedMs)
        SdkUtils.bracketTag(VpnLocationPingManager.logTag)
    }
