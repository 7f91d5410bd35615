/*
 * Waits for a DPoP recovery, then decides whether it still applies to this connection attempt and
 * to the client's current session ticket.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.dpop.DpopRegistrationState
import kotlinx.coroutines.Deferred
import unnamed.DpopRegistration
import unnamed.DpopRegistrationResult

internal suspend fun VpnOperatorImplKt.isRecoveredBound(
    recovery: Deferred<DpopRegistrationResult?>,
    failedAttempt: Long,
    recoveryTicket: Any?,
): Boolean {
    val result = recovery.await()
    // A changed startConnTs means a newer connection attempt began during the await.
    if (startConnTs != failedAttempt || recoveryTicket == null) return false
    val client = DpopRegistration.getStateHolder()
    // The recovery only counts while its ticket is still the client's current one
    synchronized(client.lock) {
        if (client.sessionTicket !== recoveryTicket) return false
    }
    // With the ticket still current, a null result counts as recovered.
    if (result == null) return true
    val snapshot = result.remote
    // Otherwise it counts when the remote side is not ready, its key info is invalid, or
    // registration reached BOUND.
    return !snapshot.enabled || !snapshot.bound || result.state == DpopRegistrationState.BOUND
}
