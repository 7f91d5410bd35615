/*
 * Ends only when its coroutine is cancelled during the delay or a check throws.
 */
package unnamed

import kotlinx.coroutines.delay

/**
 * 周期性执行容灾检查：每次检查完成后等待 15 秒再进行下一次。
 */
class PeriodicPoller {

    suspend fun run() {
        for (sequence in 0 until Int.MAX_VALUE) {
            DisasterToleranceManager.checkDisaster()
            delay(15_000L)
        }
    }
}
