/*
 * Runs a network self-check against one URL on the IO dispatcher and writes the outcome into the
 * shared info object: success or error, average latency, jitter, a telnet result and a traceroute.
 * Up to three timed GET requests are made, and the first failure records its message and ends the
 * loop. Delay and jitter are then computed from whatever timings were collected. diagnose must be
 * called from a coroutine, and it mutates info in place rather than returning a result.
 */
package unnamed

import com.bytedance.topgo.base.diagnose.SelfCheckAccessItem
import com.bytedance.topgo.base.diagnose.SelfCheckAccessItem.DiagnoseResultSelfAccess
import com.bytedance.topgo.utils.http.HttpsClientUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Response
import java.net.MalformedURLException
import java.net.URL
import java.util.Objects
import kotlin.math.abs

class SelfCheckDiagnoseCoroutine(private val manager: SelfCheckAccessItem, private val diagnoseClient: OkHttpClient, private val info: DiagnoseResultSelfAccess) {

    companion object {
        private const val TAG = "SelfCheckAccessItem"
        /**
         * The loop runs from 1 until TOTAL, so with TOTAL = 4 at most three requests are made.
         */
        private const val TOTAL = 4
    }

    suspend fun diagnose() {
        withContext(Dispatchers.IO) {
            val client = diagnoseClient
            val url = info.url

            // With a null url nothing is measured and info is left as it was, apart from the
            // trailing log steps.
            if (url != null) {
                val delayList = ArrayList<Long>()
                var result: Pair<Boolean, String?>
                var response: Response?
                var startTs: Long
                for (i in 1 until TOTAL) {
                    startTs = System.currentTimeMillis()

                    try {
                        response =
                            HttpsClientUtil.requestGetSyncWithException(client, url, null, null, true)

                        result = when {
                            response == null -> {
                                SdkUtils.logError(
                                    TAG,
                                    "[-] http respnse is null",
                                    null
                                )
                                Pair(false, "http response is null")
                            }
                            else -> response.use {
                                val code = it.code
                                // A 200 counts as success, and any other code also counts as
                                // success when the body is non-empty; only an empty or missing
                                // body yields a failure message.
                                if (200 == code) {
                                    Pair(true, "")
                                } else {
                                    val body = it.body?.string()
                                    if (!body.isNullOrEmpty()) Pair(true, "") else Pair(
                                        false,
                                        "http response code = $code"
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        result = Pair(false, "http request exception = $e ")
                    }

                    // The time is taken even for a failed or thrown attempt, so that attempt's
                    // duration is included in the average.
                    val eclipse = System.currentTimeMillis() - startTs
                    delayList.add(eclipse)

                    // Only a failure is written to info here, and it stops any further attempts.
                    if (!result.first) {
                        info.success = false
                        info.error = result.second
                        break
                    }
                }
                // For timings of 100, 120 and 140 ms, delay is 120; the deviations 20, 0 and 20
                // average 13.33, so jitter is 13 after toLong.
                val delay = delayList.average().toLong()
                info.delay = delay

                val jitterList = ArrayList<Long>()
                for (num in delayList) {
                    jitterList.add(abs(num - delay))
                }
                val jitter = jitterList.average().toLong()
                info.jitter = jitter
                SdkUtils.bracketTag(TAG)
                val telnet = TelnetChecker.check(url)
                info.telnet = telnet

                // traceroute
                try {
                    // Traceroute runs on the host part only; a malformed URL skips it and leaves
                    // info.traceroute unchanged.
                    val host = URL(url).host
                    info.traceroute = traceroute(host)
                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                }
            }
            Objects.toString(info)
            SdkUtils.bracketTag(TAG)
        }
    }
}
