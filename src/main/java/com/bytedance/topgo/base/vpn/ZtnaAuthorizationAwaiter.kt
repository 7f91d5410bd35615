/*
 * Suspends until the MFA adapter returns a ZTNA fetch result for this operation generation,
 * passing the isCurrent check through unchanged.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import com.bytedance.topgo.base.vpn.ztna.ZtnaFetchResult

private class ZtnaAuthorizationAwaiter(
    private val operationGeneration: Long,
    private val isCurrent: () -> Boolean
) {
    internal suspend fun await(): ZtnaFetchResult<*> {
        return VpnMfaAdapter.Companion.instance.awaitZtna(operationGeneration, this.isCurrent)
    }
}
