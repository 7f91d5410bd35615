/*
 * Pings a resolved address on the IO dispatcher, one attempt after another, and stops early once
 * the shared check is cancelled.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class PingLoopCoroutine(
    private val check: HostReachabilityCheck,
    private val ip: String
) {
    suspend fun run() {
        // 依次执行第 1 到 30 次探测，检测被取消时停止。
        for (sequence in 1..<31) {
            // Cancellation is checked only between attempts, so an attempt that has already
            // started is not interrupted.
            if (check.cancelled) return
            PingAttemptTask(
                check,
                ip,
                sequence
            ).run()
        }
    }

}

class ResolveHostCoroutine(
    private val check: HostReachabilityCheck,
    private val ip: String
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            PingLoopCoroutine(check, ip).run()
        }
    }
}
