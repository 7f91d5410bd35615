/*
 * Passes a save result to its callback on the calling thread.
 */
package com.bytedance.topgo.activity

import unnamed.ValueCallback

internal fun notifySaveLocalOtpResult(callback: ValueCallback<Boolean>, result: Boolean) {
    callback.onResult(result)
}
