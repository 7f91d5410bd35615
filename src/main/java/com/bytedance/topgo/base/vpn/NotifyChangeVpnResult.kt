/*
 * Forwards a mode-change outcome, true or false, to the given callback.
 */
package com.bytedance.topgo.base.vpn

import unnamed.ValueCallback

internal fun notifyChangeVpnResult(callback: ValueCallback<Boolean>, result: Boolean) {
    callback.onResult(result)
}
