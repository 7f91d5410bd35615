/*
 * Returns onVpnModeChangeFail bound to this operator, for use as a callback.
 */
package com.bytedance.topgo.base.vpn

internal fun VpnOperatorImplKt.modeChangeFailCallback() = this::onVpnModeChangeFail
