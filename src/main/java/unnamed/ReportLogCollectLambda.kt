/*
 * Reports the log-collection status through the retry policy's lazily held value; any failure,
 * including a null request body, is logged and Unit is returned instead of rethrowing.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import okhttp3.RequestBody

class ReportLogCollectLambda(private val requestBody: RequestBody?) : suspend (CoroutineScope) -> Any? {

    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        return try {
            LogCollectManager.retryPolicy.value.reportLogCollectionStatus(requestBody!!)
        } catch (e: Throwable) {
            SdkUtils.logError("LogCollectManager", "reportLogCollectResult failed", e)
            Unit
        }
    }
}
