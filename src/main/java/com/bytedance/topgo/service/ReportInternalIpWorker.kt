/*
 * Performs one internal IP report on the IO dispatcher under WorkManager and logs what
 * InternalIpReporter.report returned. It reports success whatever that value was, so WorkManager
 * never retries a run.
 */
package com.bytedance.topgo.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.SdkUtils

class ReportInternalIpWorker(appContext: Context, workerParams: WorkerParameters): CoroutineWorker(appContext, workerParams) {

    internal val tag = "ReportInternalIpWorker"

    private val reporter by lazy { InternalIpReporter() }

    override suspend fun doWork(): Result {
        val result = withContext(Dispatchers.IO) {
            reporter.report()
        }
        SdkUtils.logInfo(tag, "reportInternalIp result == $result ")
        return Result.success()
    }

    /** The report API of the reporter (read by the worker's reportInternalIp step). */
    internal val api: unnamed.ReportApi
        get() = reporter.lazyDelegate.value
}
