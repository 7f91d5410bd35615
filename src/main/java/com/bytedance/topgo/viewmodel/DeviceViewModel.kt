/*
 * Wraps device-related network calls for the UI: each public method either hands a service call
 * and a ClearableLiveData target to the base class's launch helper, or starts its own coroutine and posts
 * or logs the outcome. The service is built lazily once and shared by every request. Log upload
 * runs in two steps, compressing logs to a fresh zip on IO and then uploading it, and every
 * outcome is posted to uploadLogResult as a code 0 or 1 bean carrying the task id. startLoopReport
 * drives reportDeviceInfo repeatedly from viewModelScope, so the loop ends when that scope is
 * cancelled.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.bean.LabToolStateBean
import com.bytedance.topgo.bean.UploadLogResultBean
import com.bytedance.topgo.network.TopGoHost
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.AppConstants
import unnamed.BaseViewModel
import unnamed.DeviceApiService
import unnamed.DeviceInfoReporter
import unnamed.FileUploader
import unnamed.GLogger
import unnamed.ClearableLiveData
import unnamed.StateMarkers
import unnamed.SdkUtils

class DeviceViewModel(application: Application) : BaseViewModel(application) {
    private val logTag = "DeviceInfoReportViewModel"
    private val MB_DIVISOR = 1024 * 1024

    /**
     * Created on first access, so constructing the view model does not build the service; all
     * request methods below go through this one instance.
     */
    val api: DeviceApiService by lazy { ApiClient.instance.createService(DeviceApiService::class.java) }

    var uploadLogResult: ClearableLiveData<UploadLogResultBean> = ClearableLiveData()
    var reportLogCollectStatusResult: ClearableLiveData<CommonStringResultBean> = ClearableLiveData()
    var ticketSettingBean: ClearableLiveData<DeviceTicketSettingBean> = ClearableLiveData()
    var labToolStateList: ClearableLiveData<List<LabToolStateBean>> = ClearableLiveData()

    /**
     * Ensures the fbdir folder under the app directory exists, then returns a path whose name
     * carries the current millisecond time, as lg_<millis>.zip, so repeated uploads get distinct
     * names.
     */
    private fun getTmpZipLogFile(): String {
        val rootDir = File(TopGoApplication.appDir, "fbdir")
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }
        return File(rootDir, "lg_${System.currentTimeMillis()}.zip").absolutePath
    }

    fun checkReportVpnDisconnect() {
        // Runs on IO so marking the state does not block the caller's thread.
        viewModelScope.launch(Dispatchers.IO) {
            StateMarkers.mark("vpn_disconnect_tats")
        }
    }

    fun getLabToolState(keyList: String? = null, showLoading: Boolean = false) {
        // keyList defaults to null and is passed through unchanged; the reply lands in
        // labToolStateList.
        launch({ api.getLabToolState(keyList) }, labToolStateList, showLoading = showLoading)
    }

    fun getTicketSetting() {
        launch({ api.getDeviceTicketSetting() }, ticketSettingBean)
    }

    fun reportDeviceInfo(fromLogin: Boolean) {
        SdkUtils.logInfo("DeviceReportManager", "reportDeviceInfo fromLogin = $fromLogin");
        val host = TopGoHost.getOnlineHost()
        // Without an online host nothing is reported and only a log line is written.
        if (host.isNullOrEmpty()) {
            SdkUtils.logInfo("DeviceReportManager", "reportDeviceInfo host is empty");
        } else {
            try {
                // The shared loader is created only while still null, so later reports reuse it; a
                // failure here is logged and does not stop the report below.
                if (AppConstants.sharedLoader == null) {
                    AppConstants.sharedLoader =
                        ApiClient.instance.createService(DeviceApiService::class.java);
                }
            } catch (e: Exception) {
                SdkUtils.logError("DeviceReportManager", "get api error", e);
            }
            // Uses the app-wide default scope rather than viewModelScope, so the report is not
            // cancelled when this view model is cleared.
            AppConstants.defaultScope.launch(Dispatchers.IO) { DeviceInfoReporter(fromLogin).report() }
        }
    }

    fun reportDeviceToken(deviceToken: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Builds a body shaped as {"items":[{"key":...,"value":...}, ...]} holding the
                // push token and a permission flag fixed to on.
                val itemsArray = JSONArray()

                val tokenObj = JSONObject()
                tokenObj.put("key", "android_push_umeng_token")
                tokenObj.put("value", deviceToken)
                itemsArray.put(tokenObj)

                val permissionObj = JSONObject()
                permissionObj.put("key", "android_push_permission")
                permissionObj.put("value", "on")
                itemsArray.put(permissionObj)

                val itemsObject = JSONObject()
                itemsObject.put("items", itemsArray)
                SdkUtils.logInfo(logTag, "report device token = $itemsObject")

                val requestBody = createJsonRequestBody(itemsObject.toString())
                api.reportDevice(requestBody)
            } catch (e: Exception) {
                // Any JSON or network failure is only logged; no LiveData receives a result.
                SdkUtils.logError(logTag, "failed to reportDeviceToken", e)
            }
        }
    }

    /**
     * Forwards an upload outcome's code, msg and task id as JSON; the server reply is posted to
     * reportLogCollectStatusResult.
     */
    fun reportLogCollectResult(result: UploadLogResultBean) {
        val jsonResult = JSONObject().apply {
            put("code", result.code)
            put("msg", result.msg)
            put("task_id", result.taskId)
        }
        val requestBody = createJsonRequestBody(jsonResult.toString())
        launch({ api.reportLogCollectionStatus(requestBody) }, reportLogCollectStatusResult)

    }

    fun uploadLog(url: String, taskId: String) {
        viewModelScope.launch() {
            // Declared outside the IO block so the path chosen there is visible to the upload step
            // that follows.
            var zipLogFile: String? = null
            val compressResult = withContext(Dispatchers.IO) {
                zipLogFile = getTmpZipLogFile()
                GLogger.compressLogs(zipLogFile)
            }
            // A failed compression posts code 1 with the task id and skips the upload entirely.
            if (!compressResult) {
                uploadLogResult.postValue(
                    UploadLogResultBean(
                        1,
                        "日志压缩失败",
                        taskId
                    )
                )
                zipLogFile?.let { File(it).delete() }
                return@launch
            }
            SdkUtils.logInfo(logTag, "uploadLog compressSuccess = $compressResult")

            withContext(Dispatchers.IO) {
                try {
                    val response: Response? = zipLogFile?.let { zipLogName ->
                        FileUploader.uploadFile(
                            "multipart/form-data".toMediaTypeOrNull(),
                            url,
                            zipLogName
                        )
                    }
                    // Only a successful HTTP response yields code 0 with an empty message; a null
                    // or unsuccessful one gives code 1 with the body's text as message.
                    if (response?.isSuccessful == true) {
                        uploadLogResult.postValue(UploadLogResultBean(0, "", taskId))
                    } else {
                        uploadLogResult.postValue(
                            UploadLogResultBean(
                                1,
                                response?.body?.string().toString(),
                                taskId
                            )
                        )
                    }
                    SdkUtils.logInfo(logTag, "uploadLog response = ${response}")
                    response?.close()
                } catch (t: Throwable) {
                    SdkUtils.logError(logTag, "uploadLog failed", t)
                    uploadLogResult.postValue(UploadLogResultBean(1, t.toString(), taskId))
                }
                zipLogFile?.let { File(it).delete() }
            }
        }
    }

    /**
     * Guards startLoopReport so a second call while the loop runs returns immediately.
     */
    private var isInLoopReport = false;
    private var mReportJob: Job? = null

    public fun startLoopReport() {
        SdkUtils.logInfo(logTag, "startLoopReport isInLoop=${isInLoopReport}");
        if (isInLoopReport) {
            return;
        }
        isInLoopReport = true
        // Any earlier job is cancelled before a new one is stored, so mReportJob holds at most one
        // running loop.
        if (mReportJob != null) {
            SdkUtils.logInfo(logTag, "cancel loop in start");
            mReportJob?.cancel();
        }
        // Report device info every 10 minutes
        mReportJob = viewModelScope.launch {
            // Each round reports first, then waits 600,000 ms (10 × 60 × 1000); delay suspends
            // rather than blocks and ends early when the scope is cancelled.
            repeat(Int.MAX_VALUE) {
                reportDeviceInfo(false)
                delay(10 * 60 * 1000L)
            }
        }
    }
}
