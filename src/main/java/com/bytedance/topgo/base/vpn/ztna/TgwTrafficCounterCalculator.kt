/*
 * Turns the engine's cumulative byte counters into a traffic snapshot with rates: the rate is the
 * growth since the previous report divided by the time between them. A counter that goes back
 * (the engine restarted) starts a new series.
 */
package com.bytedance.topgo.base.vpn.ztna

class TgwTrafficCounterCalculator(
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private var last: ZtnaTrafficSnapshot? = null

    @Synchronized
    fun onTraffic(sendBytes: Long, receiveBytes: Long): ZtnaTrafficSnapshot {
        val now = clock()
        val previous = last
        val elapsedMs = if (previous != null) now - previous.lastTrafficUpdateAt else 0L
        val snapshot = if (previous == null || elapsedMs <= 0L ||
            sendBytes < previous.sendBytes || receiveBytes < previous.receiveBytes
        ) {
            ZtnaTrafficSnapshot(sendBytes, receiveBytes, 0.0, 0.0, now)
        } else {
            ZtnaTrafficSnapshot(
                sendBytes,
                receiveBytes,
                (sendBytes - previous.sendBytes) * 1000.0 / elapsedMs,
                (receiveBytes - previous.receiveBytes) * 1000.0 / elapsedMs,
                now
            )
        }
        last = snapshot
        return snapshot
    }

    @Synchronized
    fun reset(): ZtnaTrafficSnapshot {
        last = null
        return ZtnaTrafficSnapshot()
    }
}
