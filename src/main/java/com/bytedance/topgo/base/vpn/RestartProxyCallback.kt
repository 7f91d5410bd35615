/*
 * Restarts the proxy after a disconnect step, but only while this operation is still current and
 * the disconnect succeeded; otherwise the callback gets false.
 */
package com.bytedance.topgo.base.vpn

import unnamed.ValueCallback

private class RestartProxyCallback(
    private val router: UnifiedVpnRouter,
    private val operationGeneration: Long,
    private val callback: ValueCallback<Boolean>,
    private val disconnected: Boolean
) {
    internal fun execute() {
        if (!router.isCurrentZtnaOperation(operationGeneration)) {
            return callback.onResult(false)
        }
        if (!disconnected) {
            return callback.onResult(false)
        }
        // Reuses the same generation and passes the callback to the proxy start.
        router.launchProxyStart(operationGeneration, callback, "before_restart_ztna")
    }
}
