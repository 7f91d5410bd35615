/*
 * Resolves the ZTNA mode decision for the current WireGuard mode by passing it straight to the
 * router's setting manager.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.vpn.ztna.ZtnaModeDecision
import com.bytedance.topgo.bean.VpnInfoBean

private class ConnectVpnWireGuardModeDecision(
    private val router: UnifiedVpnRouter,
    private val currentWireGuardMode: VpnInfoBean.VpnMode
) {
    internal fun decide(): ZtnaModeDecision {
        return router.ztnaSettingManager.resolveModeDecision(currentWireGuardMode)
    }
}
