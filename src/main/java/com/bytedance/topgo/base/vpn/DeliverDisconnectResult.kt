/*
 * Suspends until the disconnect task finishes, then passes its value to the callback.
 */
package com.bytedance.topgo.base.vpn

import kotlinx.coroutines.Deferred
import unnamed.ResultCallback

internal suspend fun <T> deliverDisconnectResult(callback: ResultCallback<T>, task: Deferred<T>) {
    callback.onResult(task.await())
}
