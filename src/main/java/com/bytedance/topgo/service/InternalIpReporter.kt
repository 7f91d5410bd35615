/*
 * One report of the device's internal IP ({"internal_ip": [address]}, ReportApi) for
 * ReportInternalIpService and ReportInternalIpWorker. Its body is unnamed.InternalIpReporter,
 * which reads the log tag and the lazily made ReportApi from here.
 */
package com.bytedance.topgo.service

import unnamed.ApiClient
import unnamed.ReportApi

class InternalIpReporter {
    val tag = "ReportInternalIpService"

    val lazyDelegate: Lazy<ReportApi> = lazy { ApiClient.createService(ReportApi::class.java) }

    suspend fun report() = unnamed.InternalIpReporter(this).run()
}
