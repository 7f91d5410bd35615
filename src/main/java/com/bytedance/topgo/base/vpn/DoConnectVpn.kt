/*
 * Starts a VPN connection for the bean under the given request generation.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean

internal suspend fun VpnOperatorImplKt.doConnectVpn(bean: VpnInfoBean, generation: Long, manager: VpnManager) =
    connectToVpn(bean, generation, manager)
