/*
 * The connect a VPN switch or a widget action asks the WireGuard operator for.
 */
package com.bytedance.topgo.base.vpn

import android.app.Activity

/**
 * The connect the VPN switch (or a widget action) asks for: Android's VPN permission first, whose
 * result lets VpnOperatorImplKt.onActivityResult carry on.
 */
fun connectVpnAction(
    operator: VpnOperatorImplKt,
    activity: Activity,
    callback: VpnOperatorImplKt.OnPermissionCallback,
    widgetConnectActionId: String?,
) {
    operator.startConnect(activity, callback, widgetConnectActionId)
}
