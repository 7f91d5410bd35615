/*
 * Changes the VPN location for the given bean by delegating to realChangeLocation.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean

internal suspend fun VpnOperatorImplKt.changeVpnLocation(bean: VpnInfoBean) = realChangeLocation(bean)
