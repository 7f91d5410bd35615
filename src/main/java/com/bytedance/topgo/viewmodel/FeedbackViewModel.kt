/*
 * Builds and uploads a feedback report. It first compresses the logs into a zip file named by
 * timestamp, and nothing is sent unless that succeeds. It then assembles multipart parts: the
 * diagnose outcome, a summary, the VPN error state, the source code, the user text (possibly
 * prefixed from the diagnose JSON), the raw diagnose JSON, the type and the zip file. The server
 * reply is posted to result, and the zip is deleted only when the reply code is 0.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiService
import unnamed.BaseViewModel
import unnamed.GLogger
import unnamed.ApiClient
import unnamed.ClearableLiveData
import unnamed.SdkUtils
import unnamed.ToastUtils

class FeedbackViewModel(application: Application): BaseViewModel(application) {

    val api: ApiService by lazy { ApiClient.createService(ApiService::class.java) }

    /**
     * Set to the response when the code is 0 and to null on a server error or exception; a failed
     * log compression posts nothing.
     */
    var result = ClearableLiveData<BaseResponse<String>>()

    /**
     * The source constants are sent as the feedbackSource form part, so their string values matter
     * to the server.
     */
    companion object {
        /** The API the view model's lazy api makes (ServiceFactory 7). */
        @JvmStatic
        fun createApi(): ApiService = ApiClient.createService(ApiService::class.java)

        /**
         * 自助检测
         */
        const val FEEDBACK_SOURCE_DIAGNOSE = "1"

        /**
         * 高级检测
         */
        const val FEEDBACK_SOURCE_ADVANCED_DIAGNOSE = "2"

        /**
         * 用户反馈
         */
        const val FEEDBACK_SOURCE_USER_FEEDBACK = "3"

        /**
         * 自动上传
         */
        const val FEEDBACK_SOURCE_AUTO_REPORT = "4"

        /**
         * 日志上传
         */
        const val FEEDBACK_SOURCE_LOG_UPLOAD = "5"

        const val TYPE_DIAGNOSE:Byte = 1
    }

    /**
     * Same as the full overload with showResp true, so the compression-failure toast and the
     * success message are shown.
     */
    fun feedback(diagnoseSuccess : Boolean, totalResult: String?, diagnose: String?, type : Int, feedbackSource : String, userFeedBackContent: String) {
        feedback(diagnoseSuccess, totalResult, diagnose, type, feedbackSource, userFeedBackContent, true)
    }

    /**
     * showResp only controls the compression toast and handleCommonMessage; server and network
     * errors always go to handleNetworkError.
     */
    fun feedback(diagnoseSuccess : Boolean, totalResult: String?, diagnose: String?, type : Int, feedbackSource : String, userFeedBackContent: String, showResp: Boolean) {
        viewModelScope.launch {
            //log file compress
            val zipFilePath = getTmpZipLogFile()
            // Compression runs on the IO dispatcher, and its Boolean result decides whether the
            // upload happens at all.
            val compressSuccess = withContext(Dispatchers.IO) {
                GLogger.compressLogs(zipFilePath)
            }
            if(!compressSuccess) {
                // Returns without touching result, so observers get no value for this attempt.
                if(showResp)withContext(Dispatchers.Main) {
                    ToastUtils.show(Toast.LENGTH_SHORT, "日志压缩失败")
                }
                return@launch
            }

            var userfeedbackContent = userFeedBackContent
            val success =
                diagnoseSuccess.toString().toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val info =
                (if (totalResult.isNullOrEmpty()) "" else totalResult).toRequestBody("multipart/form-data".toMediaTypeOrNull())

            // prefix the feedback content with the last advanced diagnose entry's details
            if (!TextUtils.isEmpty(diagnose)) {
                // Malformed diagnose JSON is swallowed below, leaving the feedback text
                // unprefixed.
                try {
                    val local_exception = JSONArray(diagnose)
                    var desc: String? = null
                    var url: String? = null
                    // Every entry whose type is "advance" overwrites url and desc, so the last
                    // such entry wins; with two advance entries, only the second one's fields are
                    // used.
                    for (index in 0 until local_exception.length()) {
                        val exception = local_exception.getJSONObject(index)
                        if ("advance".equals(exception.optString("type"))) {
                            // This info shadows the summary request body only inside the loop.
                            val info = exception.optJSONObject("info")
                            url = info?.optString("url")
                            desc = info?.optString("problem_desc")
                        }
                    }
                    if (!TextUtils.isEmpty(desc)) {
                        userfeedbackContent = "问题描述:" + desc + "\n" + userFeedBackContent
                    }

                    if (!TextUtils.isEmpty(url)) {
                        userfeedbackContent = "无法访问的地址:" + url + "\n" + userfeedbackContent
                    }
                } catch (e: Exception) {
                }
            }
            val vpnOperator = VpnOperatorImplKt.getInstance(true, true)
            // A failing status lookup is logged and treated as null, which leaves vpnInfoJson
            // empty.
            var vpnStatus = try {
                vpnOperator.getCurrentStatus()
            } catch (e: Exception) {
                SdkUtils.logError("FeedbackViewModel", "get vpn status err", e)
                null
            }

            val vpnInfoJson = JSONObject()
            // Only a non-success state is recorded. ConnStatusOther uses the entity's own
            // errorCode and errorMessage, while other states use the enum's code and msg. A
            // connected or unknown state sends "{}".
            if (vpnStatus?.entity != null && vpnStatus.entity.status != ConnStatus.ConnStatusSuccess) {
                val status = vpnStatus.entity.status
                try {
                    if (status == ConnStatus.ConnStatusOther) {
                        vpnInfoJson.put("code", vpnStatus.entity.errorCode)
                        vpnInfoJson.put("message", vpnStatus.entity.errorMessage)
                    } else {
                        vpnInfoJson.put("code", status.code)
                        vpnInfoJson.put("message", status.msg)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            val vpnInfo = vpnInfoJson.toString().toRequestBody("multipart/form-data".toMediaTypeOrNull())

            val feedback =
                userfeedbackContent.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val feedbackSourceBody =
                feedbackSource.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            val file = File(zipFilePath)
            // The zip is sent as an octet-stream part called "file", under the zip's own name.
            val requestFile = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
            // Stays null only when diagnose is null; an empty string still produces a part.
            var diagnoseBody: RequestBody? = null
            if (diagnose != null) {
                diagnoseBody = diagnose.toRequestBody("multipart/form-data".toMediaTypeOrNull())
            }
            val typeBody = type.toString().toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
            try {
                val apiResponse = withContext(Dispatchers.IO) {
                    api.uploadFeedback(
                        success,
                        info,
                        vpnInfo,
                        feedbackSourceBody,
                        feedback,
                        diagnoseBody,
                        typeBody,
                        body
                    )
                }
                // Code 0 is treated as success. Any other code is wrapped with its message and
                // action into an ActionError.
                if(apiResponse.code == 0) {
                    result.postValue(apiResponse)
                    deleteFile(zipFilePath)
                    if(showResp) handleCommonMessage(apiResponse)
                } else {
                    result.postValue(null)
                    handleNetworkError(ActionError(apiResponse.code, apiResponse.message, apiResponse.action),null, true)
                }

            } catch (e: Throwable) {
                // Any throwable, including ones from the request itself, posts null and keeps the
                // zip on disk.
                result.postValue(null)
                handleNetworkError(e)
            }

        }
    }

    /**
     * Does nothing when the file is missing, and ignores whether the delete succeeded.
     */
    private fun deleteFile(path : String) {
        val fileToDelete = File(path)
        if(fileToDelete.exists()) {
            fileToDelete.delete()
        }
    }

    /**
     * Creates the fbdir folder under the base directory if needed. It returns a path such as
     * lg_<millis>.zip, so two calls in the same millisecond share a name.
     */
    private fun getTmpZipLogFile() : String{
        val fbDir = File(TopGoApplication.appDir, "fbdir")
        if(!fbDir.exists()) {
            fbDir.mkdirs()
        }
        return File(fbDir, "lg_${System.currentTimeMillis()}.zip").absolutePath
    }
}
