/*
 * Suspends until the disconnect task finishes, then passes its value to the callback.
 */
package com.bytedance.topgo.base.vpn

import kotlinx.coroutines.Deferred
import unnamed.ValueCallback

internal suspend fun <T> deliverDisconnectResult(callback: ValueCallback<T>, task: Deferred<T>) {
    callback.onResult(task.await())
}
