/*
 * Exposes a DPoP registration's recover call as a function that returns its Deferred for the given
 * mode.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.dpop.DpopRecoveryMode
import kotlinx.coroutines.Deferred
import unnamed.DpopRegistration

private class DpopRecoveryFunction(
    private val receiver: DpopRegistration
) {
    internal operator fun invoke(mode: DpopRecoveryMode): Deferred<*> {
        return receiver.requestRecovery(mode)
    }
}
