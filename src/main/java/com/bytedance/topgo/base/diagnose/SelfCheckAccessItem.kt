/*
 * The advanced check of one address the user cannot reach: SelfCheckDiagnoseCoroutine requests it
 * a few times and fills DiagnoseResultSelfAccess (success or error, average delay, jitter, TCP
 * connect time, traceroute). The user's description of the problem goes with it into the
 * uploaded details as the "advance" entry.
 */
package com.bytedance.topgo.base.diagnose

import android.content.Context
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.volcengine.corplink.R
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject
import unnamed.SdkUtils
import unnamed.SelfCheckDiagnoseCoroutine

class SelfCheckAccessItem {

    /** Checks info.url and returns the item's result (success when every request answered). */
    suspend fun diagnose(context: Context, info: DiagnoseResultSelfAccess): DiagnoseItemResult {
        val result = DiagnoseItemResult()
        result.type = DiagnoseCheckType.API_CHECK
        result.info = info
        info.success = true
        SelfCheckDiagnoseCoroutine(this, HttpsClientUtil.getHttpsClient(false), info).diagnose()
        if (info.success) {
            result.result = DiagnoseResultType.ITEM_SUCCESS
            result.msg = context.getString(R.string.diagnose_advanced_ok, info.url, info.delay)
        } else {
            result.result = DiagnoseResultType.ITEM_FAIL
            result.failCount = 1
            result.msg = context.getString(R.string.diagnose_advanced_fail, info.url)
            result.suggest = info.error
        }
        return result
    }

    class DiagnoseResultSelfAccess : Serializable, IItemResult {
        var url: String? = null
        var problemDesc: String? = null
        var success: Boolean = false
        var error: String? = null
        var delay: Long = 0
        var jitter: Long = 0
        var telnet: String? = null
        var traceroute: String? = null

        override fun toString(): String =
            "DiagnoseResultSelfAccess(url=$url, success=$success, error=$error, delay=$delay, jitter=$jitter, telnet=$telnet)"

        override fun collectionInfo(context: Context, result: DiagnoseItemResult, itemArray: JSONArray): JSONObject? {
            var item: JSONObject? = null
            try {
                item = IItemResult.entry(itemArray, "advance")
                item.put("success", success)
                val info = JSONObject()
                info.put("url", url)
                info.put("problem_desc", problemDesc)
                info.put("error", error)
                info.put("time", "${delay}ms")
                info.put("jitter", "${jitter}ms")
                info.put("telnet", "${telnet}ms")
                info.put("traceroute", traceroute)
                item.put("info", info)
            } catch (e: Exception) {
                SdkUtils.logError("DiagnoseResultSelfAccess", "failed to new jsonobject", e)
            }
            return item
        }
    }
}
