/*
 * Exposes the router's current-operation check as a function that takes a generation.
 */
package com.bytedance.topgo.base.vpn

private class ZtnaOperationCurrentCheck(
    private val router: UnifiedVpnRouter
) {
    internal operator fun invoke(generation: Long): Boolean {
        return router.isCurrentZtnaOperation(generation)
    }
}
