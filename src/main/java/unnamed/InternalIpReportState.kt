/*
 * What InternalIpReportLoop shares: the report API (made on first use) and the running loop's job,
 * which a successful report cancels and clears.
 */
package unnamed

import kotlinx.coroutines.Job

object InternalIpReportState {
    val api: ReportApi by lazy { ApiClient.createService(ReportApi::class.java) }

    @Volatile
    var job: Job? = null
}
