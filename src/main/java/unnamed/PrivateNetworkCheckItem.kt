/*
 * Performs one synchronous GET against apiUrl and turns the outcome into a NetworkCheckResult
 * holding a success flag, an internal reason, an optional UI message and the elapsed milliseconds.
 * check classifies the response, requestError maps thrown exceptions, and run times the whole
 * call.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.volcengine.corplink.R

import java.net.SocketTimeoutException

import okhttp3.OkHttpClient
import okhttp3.Response

class PrivateNetworkCheckItem(
    private val repository: CheckPrivateNetworkItem,
    private val client: OkHttpClient,
    private val apiUrl: String,
) {
    suspend fun run(): NetworkCheckResult {
        val startTime = System.currentTimeMillis()
        // The triple is destructured as success, reason and UI message, but the result constructor
        // takes reason first.
        val (isSuccess, reason, uimsg) = check()
        val duration = System.currentTimeMillis() - startTime
        return NetworkCheckResult(reason, isSuccess, uimsg, duration)
    }

    private fun check(): Triple<Boolean, String, String?> {
        return try {
            val response: Response? = HttpsClientUtil.requestGetSyncWithException(client, apiUrl, null, null, true)
            if (response == null) {
                SdkUtils.logError(TAG, "[-] http respnse is null", null)
                return Triple(
                    false,
                    "http response is null",
                    TopGoApplication.instance.getString(R.string.diagnose_reason_network_fail)
                )
            }
            // use closes the response on every path, including when reading the body throws.
            response.use {
                val code = response.code
                // Both 200 and 403 count as success; any other code, such as 404, succeeds only if
                // its body is non-empty.
                if (code == 200 || code == 403) {
                    Triple(true, "", null)
                } else {
                    // This reads and consumes the body; a missing or empty body here means
                    // failure.
                    val bodyContent = response.body?.string()
                    if (bodyContent.isNullOrEmpty()) {
                        SdkUtils.logError(
                            TAG,
                            "[-] http respnse code is not 200 or 403, code=$code, url=$apiUrl",
                            null
                        )
                        Triple(
                            false,
                            "http response code = $code",
                            TopGoApplication.instance.getString(R.string.diagnose_reason_network_fail)
                        )
                    } else {
                        Triple(true, "", null)
                    }
                }
            }
        } catch (e: Exception) {
            // Any Exception thrown while requesting or reading becomes a failure triple instead of
            // propagating.
            requestError(e)
        }
    }

    private fun requestError(e: Exception): Triple<Boolean, String, String?> {
        SdkUtils.logError(TAG, "[-] request error, url=$apiUrl", e)
        val message = if (e is SocketTimeoutException) {
            TopGoApplication.instance.getString(R.string.diagnose_reason_network_timeout)
        } else {
            TopGoApplication.instance.getString(R.string.diagnose_reason_network_fail)
        }
        // The same localized text serves as both reason and UI message: a timeout gets its own
        // wording, and every other error gets the generic failure text.
        return Triple(false, message, message)
    }

    companion object {
        private const val TAG = "CheckPrivateNetworkItem"
    }
}
