/*
 * Handles a ZTNA session going offline. It shuts down the ZTNA process, records whether a reset is
 * needed, reports the offline to the authorizer and logs the result code.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.vpn.ztna.ZtnaConnectionAuthorizer
import kotlin.jvm.internal.Ref
import unnamed.SdkUtils

private class ZtnaOfflineCompensation(
    private val router: UnifiedVpnRouter,
    private val authorizer: ZtnaConnectionAuthorizer,
    private val kickTaskId: Ref.ObjectRef<String?>,
    private val operationGeneration: Long
) {
    internal suspend fun run() {
        // A reset is needed next time if the process did not shut down cleanly
        router.ztnaProcessResetRequired.set(!router.ztnaCommunicate.shutdownProcessAndAwaitDeath())
        // The kick task id is read from the shared reference only at this point, after shutdown,
        // so it may be null.
        val result = authorizer.reportOffline(this.kickTaskId.element)
        SdkUtils.logInfo(
            "UnifiedVpnRouter",
            "[ZTNA] offline compensation, generation=$operationGeneration, code=${result.code}"
        )
    }
}
