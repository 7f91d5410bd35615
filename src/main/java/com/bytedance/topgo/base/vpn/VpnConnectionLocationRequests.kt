/*
 * Guards location-driven connection requests with a generation counter: begin and cancel each bump
 * it, so any token from an older begin stops matching, while consume accepts the current token at
 * most once and dispatch re-checks the token before and after the suspending location request.
 */
package com.bytedance.topgo.base.vpn

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class VpnConnectionLocationRequests {
    @Volatile
    var generation: Long = 0L
        private set

    private var pending = false

    fun begin(): Long = synchronized(this) {
        generation += 1
        pending = true
        generation
    }

    fun cancel() {
        synchronized(this) {
            generation += 1
            pending = false
        }
    }

    fun consume(token: Long): Boolean = synchronized(this) {
        // Example: begin returns 3; consume(3) is true, a second consume(3) is false, and after
        // cancel consume(3) also fails.
        if (!pending || token != generation) false else true.also { pending = false }
    }

    // Runs block only if no newer request was started while the location was requested.
    suspend fun <T> dispatch(
        token: Long,
        requestLocation: suspend () -> Unit,
        block: () -> T,
    ): T? {
        coroutineContext.ensureActive()
        if (token != generation) return null

        requestLocation()
        coroutineContext.ensureActive()
        if (token != generation) return null

        return block()
    }
}
