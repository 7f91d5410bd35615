/*
 * Runs a blocking task on a daemon thread and waits up to timeoutMs for it. If the task finishes
 * in time, its code comes back as quickResult. Otherwise quickResult is null, and the caller keeps
 * the thread, whose code later reaches onFinished.
 */
package com.bytedance.topgo.base.vpn.ztna

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

internal fun launchBlockingRunWithFailureWindow(
    timeoutMs: Long,
    runBlock: () -> Int,
    onFinished: ((Int) -> Unit)? = null
): BlockingRunLaunchResult {
    val resultRef = AtomicReference<Int?>(null)
    val latch = CountDownLatch(1)

    val thread = Thread({
        // A run block that throws is reported as -1.
        val result = runCatching(runBlock).getOrElse { -1 }
        // The result is stored before countDown, so a caller released from await always reads it.
        resultRef.set(result)
        latch.countDown()
        // This runs on the worker thread even when the caller has already timed out and moved on.
        onFinished?.invoke(result)
    }, "ztna-tgw-run").apply {
        isDaemon = true
        start()
    }
    return BlockingRunLaunchResult(
        quickResult = if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) resultRef.get() else null,
        thread = thread
    )
}
