/*
 * Runs the completion only when no newer location request has started since.
 */
package com.bytedance.topgo.base.vpn

internal fun VpnOperatorImplKt.completeConnection(generation: Long, complete: () -> Unit) {
    if (generation == locationRequests.generation) complete()
}
