/*
 * Resolves the ZTNA mode decision for the mode the connect request started with, passing it
 * straight to the router's setting manager.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.vpn.ztna.ZtnaModeDecision
import com.bytedance.topgo.bean.VpnInfoBean

private class ConnectVpnModeDecision(
    private val router: UnifiedVpnRouter,
    private val originalMode: VpnInfoBean.VpnMode
) {
    internal fun decide(): ZtnaModeDecision {
        return router.ztnaSettingManager.resolveModeDecision(originalMode)
    }
}
