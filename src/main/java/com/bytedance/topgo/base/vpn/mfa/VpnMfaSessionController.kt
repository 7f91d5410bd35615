/*
 * Tracks one connection attempt through an MFA pause, using a generation counter and a phase. Each
 * begin method bumps the generation, which turns challenges, results and finish calls from earlier
 * attempts into no-ops. pause moves a CONNECTING attempt to WAITING with a fresh challenge, take
 * moves it to RESUMING when a matching result arrives, and finish or finishIfNoPending return it
 * to IDLE.
 */
package com.bytedance.topgo.base.vpn.mfa

import com.bytedance.topgo.bean.VpnMfaChallenge
import com.bytedance.topgo.bean.VpnMfaResult
import java.util.UUID

class VpnMfaSessionController<T> {
    /**
     * Normal flow is IDLE, then CONNECTING, optionally WAITING and RESUMING, and then IDLE again.
     */
    enum class Phase { IDLE, CONNECTING, WAITING, RESUMING }

    class Pending<T>(val challenge: VpnMfaChallenge, val context: T)

    private var generation = 0L
    private var phase = Phase.IDLE
    private var waiting: Pending<T>? = null

    @Synchronized
    fun beginIfIdle(): Long? {
        // Returns null while an attempt is in progress, so a second start cannot overwrite it.
        if (phase != Phase.IDLE) return null
        waiting = null
        phase = Phase.CONNECTING
        return ++generation
    }

    @Synchronized
    fun begin(): Long {
        waiting = null
        // Unlike beginConnection, this leaves the phase IDLE while still invalidating the previous
        // generation.
        phase = Phase.IDLE
        return ++generation
    }

    @Synchronized
    fun beginConnection(): Long {
        waiting = null
        phase = Phase.CONNECTING
        return ++generation
    }

    @Synchronized
    fun pause(
        connectionGeneration: Long,
        port: Int,
        context: T,
        connectionSource: Int = 0,
        traceId: String = "",
    ): VpnMfaChallenge? {
        // Only the current attempt, and only while CONNECTING, may raise a challenge, so a second
        // pause after WAITING returns null.
        if (this.generation != connectionGeneration || phase != Phase.CONNECTING) return null
        val challenge = VpnMfaChallenge(
            requestId = UUID.randomUUID().toString(),
            connectionGeneration = this.generation,
            port = port,
            connectionSource = connectionSource,
            traceId = traceId,
        )
        waiting = Pending(challenge, context)
        phase = Phase.WAITING
        return challenge
    }

    @Synchronized
    fun active(): Pending<T>? = waiting

    @Synchronized
    fun pending(): Pending<T>? = waiting?.takeIf { phase == Phase.WAITING }

    @Synchronized
    fun isBusy(): Boolean = phase != Phase.IDLE

    @Synchronized
    fun isWaiting(challenge: VpnMfaChallenge): Boolean =
        generation == challenge.connectionGeneration && phase == Phase.WAITING && waiting?.challenge?.requestId == challenge.requestId

    @Synchronized
    fun matches(requestId: String, generation: Long): Boolean =
        this.generation == generation && waiting?.challenge?.requestId == requestId

    @Synchronized
    fun currentGeneration(): Long = generation

    @Synchronized
    fun take(result: VpnMfaResult): Pending<T>? {
        val current = pending() ?: return null
        // A result must match both the request id and the generation, so a stale result for a
        // reused id is rejected.
        if (result.requestId != current.challenge.requestId || result.connectionGeneration != generation) return null
        phase = Phase.RESUMING
        return current
    }

    @Synchronized
    fun finishIfNoPending(generation: Long) {
        // Ends an attempt that never paused for MFA. A WAITING or RESUMING attempt is left
        // untouched.
        if (this.generation == generation && phase == Phase.CONNECTING) phase = Phase.IDLE
    }

    @Synchronized
    fun finish(generation: Long) {
        // A finish call from an older generation does not disturb a newer attempt.
        if (this.generation != generation) return
        waiting = null
        phase = Phase.IDLE
    }

    @Synchronized
    fun isCurrent(generation: Long): Boolean = this.generation == generation
}
