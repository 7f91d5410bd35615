/*
 * Reports the device's internal IP up to six times, ten seconds apart. Each round runs on
 * Dispatchers.IO and sends {"internal_ip":[ip]} as JSON. A response code of 0 counts as success. A
 * success cancels and clears the job held in InternalIpReportState.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.topgo.utils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class InternalIpReportLoop {

    suspend fun run() {
        var index = 0
        // index runs 0 to 5, so there are six rounds and about 60 seconds of delay in total.
        while (index < 6) {

            val result = withContext(Dispatchers.IO) {
                try {
                    val ip = NetworkUtils.getInternalIpAddress()
                    // An empty IP makes the round fail without sending any request.
                    if (TextUtils.isEmpty(ip)) {
                        false
                    } else {
                        val body = JSONObject().apply {
                            val ipList = JSONArray().apply {
                                put(ip)
                            }
                            put("internal_ip", ipList)
                        }

                        val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
                        SdkUtils.logInfo("ReportInternalIpQuickManager", "reportInternalIp body == $body ")
                        val requestBody = RequestBody.create(mediaType, body.toString())

                        val response = InternalIpReportState.api.reportInternalIp(requestBody)
                        response.code == 0
                    }
                } catch (e: Throwable) {
                    SdkUtils.logError("ReportInternalIpQuickManager", "reportInternalIp error ", e)
                    false
                }
            }

            SdkUtils.logInfo("ReportInternalIpQuickManager", "reportInternalIp result == $result ")

            if (result) {
                InternalIpReportState.job?.cancel(null)
                InternalIpReportState.job = null
            }

            // The wait follows every round, including the last one and successful ones.
            delay(10000L)

            index += 1
        }
    }
}
