/*
 * Restarts the proxy after a disconnect step, but only while this operation is still current and
 * the disconnect succeeded; otherwise the callback gets false.
 */
package com.bytedance.topgo.base.vpn

import unnamed.Consumer2

private class RestartProxyCallback(
    private val router: UnifiedVpnRouter,
    private val operationGeneration: Long,
    private val callback: Consumer2<Boolean>,
    private val disconnected: Boolean
) {
    internal fun execute() {
        if (!router.isCurrentZtnaOperation(operationGeneration)) {
            return callback.accept(false)
        }
        if (!disconnected) {
            return callback.accept(false)
        }
        // Reuses the same generation and passes the callback to the proxy start.
        router.launchProxyStart(operationGeneration, callback, "before_restart_ztna")
    }
}
