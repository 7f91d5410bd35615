/*
 * Checks public network reachability by sending the same GET to one URL three times concurrently
 * and turning each attempt into a timed result. Each attempt classifies the outcome as reachable
 * or failed, attaching a localized reason on failure. Failures never throw out of an attempt,
 * because every exception is turned into a failed result.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.volcengine.corplink.R

import java.net.SocketTimeoutException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import okhttp3.OkHttpClient

/** Requests the public network check URL three times in parallel. */
class PublicNetworkChecks(
    private val check: PublicNetworkCheck,
    private val client: OkHttpClient,
    private val apiUrl: String
) {

    suspend operator fun invoke(scope: CoroutineScope): List<NetworkCheckResult> {
        // The three coroutines run in the caller's scope and on its dispatcher. Because
        // `requestOnce` blocks, they only overlap if that dispatcher has more than one thread.
        // Results come back in launch order.
        val requests = (1..3).map { scope.async { requestOnce() } }
        return requests.awaitAll()
    }

    private fun requestOnce(): NetworkCheckResult {
        val startTime = System.currentTimeMillis()
        // The triple holds the reachable flag, the message and the localized reason, which is null
        // on success.
        val result: Triple<Boolean, String, String?> = try {
            val response = HttpsClientUtil.requestGetSyncWithException(client, apiUrl, null, null, true)
            if (response == null) {
                SdkUtils.logError("CheckPublicNetworkItem", "[-] http respnse is null", null)
                val reason = TopGoApplication.getInstance().getString(R.string.diagnose_reason_network_fail)
                Triple(false, "http response is null", reason)
            } else {
                response.use {
                    val code = it.code
                    // A 200 or 403 counts as reachable without reading the body.
                    if (200 == code || 403 == code) {
                        Triple(true, "", null)
                    } else {
                        // For any other code, for example a 500 with body "error", a non-empty
                        // body still yields success. Only an empty or missing body fails.
                        val body = it.body?.string()
                        // Any non-empty body still counts as reachable.
                        if (!body.isNullOrEmpty()) {
                            Triple(true, "", null)
                        } else {
                            SdkUtils.logError(
                                "CheckPublicNetworkItem",
                                "[-] http respnse code is not 200 or 403, code=$code, url=$apiUrl",
                                null
                            )
                            val reason = TopGoApplication.getInstance()
                                .getString(R.string.diagnose_reason_network_fail)
                            Triple(false, "http response code = $code", reason)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            SdkUtils.logError("CheckPublicNetworkItem", "[-] request error, url=$apiUrl", e)
            val reason = if (e is SocketTimeoutException) {
                TopGoApplication.getInstance().getString(R.string.diagnose_reason_network_timeout)
            } else {
                TopGoApplication.getInstance().getString(R.string.diagnose_reason_network_fail)
            }
            // On exceptions, the message and the reason are the same localized string, with
            // timeouts distinguished from other failures.
            Triple(false, reason, reason)
        }
        // The elapsed time is wall-clock milliseconds and covers the request, any body read and
        // any logging.
        val elapsed = System.currentTimeMillis() - startTime
        // The fields are passed in the order message, reachable flag, reason, elapsed.
        return NetworkCheckResult(result.second, result.first, result.third, elapsed)
    }
}
