/*
 * What the home screen's VPN switch and the settings screens ask of a VPN operator: permission,
 * connect and disconnect, mode and node changes, status polling and the location list. The
 * WireGuard operator (VpnOperatorImplKt) and the router in front of it (UnifiedVpnRouter) both
 * implement it.
 */
package com.bytedance.topgo.base.vpn

import android.app.Activity
import android.content.Intent
import unnamed.ValueCallback

interface IVpnOperator {
    fun bindService(activity: Activity)

    fun requestVpnPermission(activity: Activity, callback: VpnOperatorImplKt.OnPermissionCallback)

    fun connectVpn(activity: Activity, callback: VpnOperatorImplKt.OnPermissionCallback)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun disconnectVpn()

    fun changeVpnMode()

    fun changeVpnNode(callback: ValueCallback<Boolean>)

    fun isConnected(): Boolean

    fun startStatusQuery()

    fun stopStatusQuery()

    fun requestVpnLocation()

    fun destroy()
}
