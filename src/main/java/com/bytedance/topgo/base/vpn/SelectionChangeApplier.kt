/*
 * Continues a selection change only if this operation is still the router's current ZTNA operation
 * and the earlier disconnect succeeded; otherwise the callback gets false.
 */
package com.bytedance.topgo.base.vpn

import unnamed.Consumer2

private class SelectionChangeApplier(
    private val router: UnifiedVpnRouter,
    private val operationGeneration: Long,
    private val callback: Consumer2<Boolean>,
    private val disconnected: Boolean
) {
    internal fun execute() {
        if (!router.isCurrentZtnaOperation(operationGeneration)) {
            callback.accept(false)
            return
        }
        if (!disconnected) {
            callback.accept(false)
            return
        }
        // From here the callback receives the WireGuard reconnect result.
        router.reconnectWireGuardAndWaitForResult(callback)
    }
}
