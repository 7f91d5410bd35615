/*
 * Reports the device's internal IP address. It reads the address, skips empty values, wraps the
 * address in a JSON array under "internal_ip" and posts it as a UTF-8 JSON body. It returns true
 * only when the response code is 0.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.topgo.service.ReportInternalIpWorker
import com.bytedance.topgo.utils.NetworkUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

private suspend fun ReportInternalIpWorker.reportInternalIp(): Boolean {
        return try {
            val internalIp = NetworkUtils.getInternalIpAddress()
            // A null or empty address returns false without sending a request.
            if (TextUtils.isEmpty(internalIp)) {
                false
            } else {
                val jsonObject = JSONObject()
                val jsonArray = JSONArray()
                jsonArray.put(internalIp)
                jsonObject.put("internal_ip", jsonArray)
                val contentType = "application/json; charset=utf-8".toMediaTypeOrNull()
                SdkUtils.logInfo(this.tag, "reportInternalIp body == $jsonObject ")
                val requestBody = RequestBody.create(contentType, jsonObject.toString())
                val response = api.reportInternalIp(requestBody)
                response.code == 0
            }
        } catch (e: Throwable) {
            SdkUtils.logError(this.tag, "reportInternalIp error ", e)
            false
        }
    }
