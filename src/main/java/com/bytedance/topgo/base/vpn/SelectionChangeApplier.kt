/*
 * Continues a selection change only if this operation is still the router's current ZTNA operation
 * and the earlier disconnect succeeded; otherwise the callback gets false.
 */
package com.bytedance.topgo.base.vpn

import unnamed.ValueCallback

private class SelectionChangeApplier(
    private val router: UnifiedVpnRouter,
    private val operationGeneration: Long,
    private val callback: ValueCallback<Boolean>,
    private val disconnected: Boolean
) {
    internal fun execute() {
        if (!router.isCurrentZtnaOperation(operationGeneration)) {
            callback.onResult(false)
            return
        }
        if (!disconnected) {
            callback.onResult(false)
            return
        }
        // From here the callback receives the WireGuard reconnect result.
        router.reconnectWireGuardAndWaitForResult(callback)
    }
}
