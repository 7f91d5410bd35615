/*
 * Passes a save result to its callback on the calling thread.
 */
package com.bytedance.topgo.activity

import unnamed.Consumer2

internal fun notifySaveLocalOtpResult(callback: Consumer2<Boolean>, result: Boolean) {
    callback.accept(result)
}
