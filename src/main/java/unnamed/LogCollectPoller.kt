/*
 * Calls LogCollectManager.checkLogCollect at once, then again after each ten-minute delay, until
 * the coroutine is cancelled.
 */
package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope

object LogCollectPoller {
    suspend fun CoroutineScope.runPeriodically() {
        // checks again every ten minutes
        repeat(Int.MAX_VALUE) {
            LogCollectManager.checkLogCollect()
            delay(10 * 60 * 1000L)
        }
    }
}
