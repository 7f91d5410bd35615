/*
 * Applies the result of a proxy start to a ZTNA operation. A stale operation is rejected with
 * false before any router state changes. On success it marks the proxy active, clears notices and
 * the DPoP recovery error, replaces WireGuard status polling with ZTNA polling and posts a
 * connected event. On failure it clears the active protocol and posts a recovery-fail event. When
 * a callback is given, it receives the outcome after the event is posted.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.ztna.ZtnaConnectionNoticeState
import com.bytedance.topgo.bean.ZtnaStartResult
import unnamed.ValueCallback
import org.greenrobot.eventbus.EventBus
import unnamed.VpnConnectSuccessEvent

internal class LaunchProxyStartResultHandler(
    private val router: UnifiedVpnRouter,
    private val operationGeneration: Long,
    private val callback: ValueCallback<Boolean>?,
    private val startResult: ZtnaStartResult,
    private val connectionAttempt: Any
) {
    internal fun execute() {
        if (!router.isCurrentZtnaOperation(operationGeneration)) {
            callback?.onResult(false)
            return
        }
        // Both outcomes clear the connecting and pending state before the branch.
        router.ztnaConnecting = false
        router.pendingProtocol = null
        if (startResult.isSuccess()) {
            ZtnaConnectionNoticeState.clear()
            router.ztnaDpopRecovery.onError(0)
            router.activeProtocol = FinalVpnProtocol.PROXY
            UnifiedVpnRouter.stopWireGuardStatusQueryOnProxyActivated(router.wireGuardOperator)
            router.startZtnaStatusQuery()
            val label = router.getProxyDisplayNodeName()
            EventBus.getDefault().post(
                VpnConnectSuccessEvent(
                    FinalVpnProtocol.PROXY.vpnMode.mode,
                    label,
                    0.0,
                    0.0,
                    "00:00:00"
                )
            )
            callback?.onResult(true)
            return
        }
        router.activeProtocol = null
        EventBus.getDefault().post(router.buildZtnaRecoveryFailEvent(startResult, connectionAttempt))
        callback?.onResult(false)
    }
}
