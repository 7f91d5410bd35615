/*
 * Forwards a mode-change outcome, true or false, to the given callback.
 */
package com.bytedance.topgo.base.vpn

import unnamed.ResultCallback

internal fun notifyChangeVpnResult(callback: ResultCallback<Boolean>, result: Boolean) {
    callback.onResult(result)
}
