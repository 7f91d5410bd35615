/*
 * Runs work on the main thread now (post) or later (schedule), or off it on one shared
 * background thread pool (execute). runOnMainThread and DelayUtil.runDelayed callers point here.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object TimeoutScheduler {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val background: ExecutorService = Executors.newCachedThreadPool()

    @JvmStatic
    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    @JvmStatic
    @JvmOverloads
    fun schedule(runnable: Runnable, delayMs: Long = 0L) {
        mainHandler.postDelayed(runnable, delayMs)
    }

    /** Drops runnable if it is still waiting to run on the main thread. */
    @JvmStatic
    fun remove(runnable: Runnable) {
        mainHandler.removeCallbacks(runnable)
    }

    @JvmStatic
    fun execute(runnable: Runnable) {
        background.execute(runnable)
    }
}
