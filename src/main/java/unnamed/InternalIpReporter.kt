/*
 * Reads the internal IP and wraps it as {"internal_ip": [address]}, logs the JSON, then posts it
 * through the service's lazily created report API. Any error is logged rather than thrown.
 */
package unnamed

import android.text.TextUtils

import com.bytedance.topgo.service.ReportInternalIpService

import com.bytedance.topgo.utils.NetworkUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

class InternalIpReporter(
    private val service: com.bytedance.topgo.service.InternalIpReporter,
) {
    suspend fun run() {
        try {
            val address = NetworkUtils.getInternalIpAddress()
            val internalIpJson = JSONObject()
            val jsonArray = JSONArray()
            jsonArray.put(address)
            internalIpJson.put("internal_ip", jsonArray)
            SdkUtils.logInfo(service.tag, "internalIp = $internalIpJson")
            // The JSON is logged even when the address is empty, but nothing is sent in that case.
            if (TextUtils.isEmpty(address)) {
                return
            }
            val body = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(),
                internalIpJson.toString()
            )
            // Reading the lazy delegate's value creates the API object on first access.
            val delegate = service.lazyDelegate.value
            delegate.reportInternalIp(body)
        } catch (e: Throwable) {
            SdkUtils.logError(service.tag, "reportInternalIp error ", e)
        }
    }
}
