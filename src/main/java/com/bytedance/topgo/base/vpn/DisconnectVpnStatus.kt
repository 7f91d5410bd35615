/*
 * Stores the current VPN status in the shared bean and disconnects it; a missing manager, a
 * missing status, or an exception yields false.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import kotlin.jvm.internal.Ref
import unnamed.SdkUtils

internal fun tryDisconnectVpn(bean: Ref.ObjectRef<VpnInfoBean?>, manager: VpnManager?): Boolean {
    return try {
        bean.element = manager?.vpnStatus
        bean.element?.let { element ->
            manager?.disconnectVpn(element) ?: false
        } ?: false
    } catch (e: Exception) {
        SdkUtils.logError(VpnOperatorImplKt.logTag, "realDisconnectVpn failed", e)
        false
    }
}
