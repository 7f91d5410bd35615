/*
 * Waits up to a configured time for the disconnect task to finish. It then retries on success or
 * reports a connect failure, unless a newer request has superseded this one.
 */
package com.bytedance.topgo.base.vpn

import kotlinx.coroutines.withTimeoutOrNull

import kotlinx.coroutines.Deferred
import unnamed.AppConfig

private suspend fun VpnOperatorImplKt.waitForDisconnect(
    generation: Long,
    retry: () -> Unit,
    task: Deferred<*>,
) {
    // 最大等待时间，单位：秒，如果断开超过这个时间，就认为是断开失败
    val threshold = AppConfig.getInstance().getInt(15, "vpn_disconnect_timeout_threshold")
        .coerceAtLeast(1)
        .toLong() * 1000L
    // 如果等待成功，就是断开成功，否则是失败
    val disconnectSuccess = withTimeoutOrNull(threshold) {
        task.await()
        true
    } ?: false
    // 期间已有新的请求，放弃本次结果
    if (generation != locationRequests.generation) return
    if (disconnectSuccess) {
        retry()
    } else {
        onConnectFail(null)
    }
}
