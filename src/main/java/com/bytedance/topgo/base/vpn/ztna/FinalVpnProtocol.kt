/*
 * The protocol a VPN connect finally uses: the two WireGuard modes (full and split tunnel) or the
 * ZTNA proxy through the Tgw engine. Declaration order is the order the modes are offered in.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.bean.VpnInfoBean

enum class FinalVpnProtocol(
    /** The legacy WireGuard mode value this protocol is reported and stored as. */
    val vpnMode: VpnInfoBean.VpnMode,
    /** Sort key for display: lower comes first. */
    val priority: Int,
) {
    FULL(VpnInfoBean.VpnMode.FULL, 0),
    SPLIT(VpnInfoBean.VpnMode.SPLIT, 1),
    PROXY(VpnInfoBean.VpnMode.PROXY, 2);

    val isProxy: Boolean
        get() = this == PROXY

    val isWireGuard: Boolean
        get() = !isProxy

    companion object {
        /** FULL maps to FULL, PROXY to PROXY; any other mode (split, unknown) to SPLIT. */
        @JvmStatic
        fun fromWireGuardMode(mode: VpnInfoBean.VpnMode?): FinalVpnProtocol = when (mode) {
            VpnInfoBean.VpnMode.FULL -> FULL
            VpnInfoBean.VpnMode.PROXY -> PROXY
            else -> SPLIT
        }
    }
}
