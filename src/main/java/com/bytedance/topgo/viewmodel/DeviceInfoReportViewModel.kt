/*
 * Collects the device's memory, storage, CPU, OS and network-interface details into a JSON list of
 * key/value items and sends it through the lazily built TopGoApi; the same endpoint also carries a
 * push token. Each report runs in viewModelScope on the IO dispatcher and only logs its
 * exceptions, so callers get no result back. Log upload compresses the logs into a timestamped zip
 * under the app directory, uploads it, posts an outcome bean to uploadLogResult and then deletes
 * the zip. reportLogCollectResult sends such a bean's code, message and task id, passing
 * reportLogCollectStatusResult to launchT along with the call.
 */
package com.bytedance.topgo.viewmodel

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.UploadLogResultBean
import com.bytedance.topgo.network.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.BaseViewModel
import unnamed.AppSupport
import unnamed.DeviceUtils
import unnamed.FileUploader
import unnamed.ByteUtils
import unnamed.ClearableLiveData
import unnamed.TopGoApi
import unnamed.StateMarkers
import unnamed.GLogger
import unnamed.SdkUtils

class DeviceInfoReportViewModel(application: Application) : BaseViewModel(application) {

    val logTag = "DeviceInfoReportViewModel"

    /**
     * Byte counts are divided by 1,048,576 with integer division, so the fractions are dropped:
     * 3,221,225,472 bytes become 3072 and 1,500,000 bytes become 1.
     */
    private val MB_DIVISOR = 1024 * 1024

    /**
     * The Retrofit service is created on first access, which is usually from an IO coroutine, and
     * is then reused by every report and upload call.
     */
    val api: TopGoApi by lazy {
        ApiClient.retrofit.create(TopGoApi::class.java)
    }

    /**
     * Filled by uploadLog from background threads through postValue: code 0 with an empty message
     * on success, code 1 with a reason on any failure.
     */
    var uploadLogResult = ClearableLiveData<UploadLogResultBean>()

    var reportLogCollectStatusResult = ClearableLiveData<BaseResponse<CommonStringResultBean>>()

    /**
     * Creates "fbdir" if it is absent and ignores the mkdirs result. It returns only a path and
     * creates no file. Two calls within the same millisecond yield the same name.
     */
    private fun getTmpZipLogFile(): String {
        val baseDir = TopGoApplication.appDir
        val dir = File(baseDir, "fbdir")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val filename = "lg_${System.currentTimeMillis()}.zip"
        return File(dir, filename).absolutePath
    }

    /**
     * Only runs the marker call on the IO dispatcher and returns nothing.
     */
    fun checkReportVpnDisconnect() {
        viewModelScope.launch(Dispatchers.IO) {
            StateMarkers.mark("vpn_disconnect_tats")
        }
    }

    /**
     * Each metric has its own try, so a failing query reports 0 and the rest still go out. The
     * outer try catches JSON and network failures, which are only logged.
     */
    fun reportDeviceInfo(fromLogin: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The memory info is fetched separately for the total and the available figures,
                // so the two values come from two different moments.
                val totalMem = try {
                    val activityManager = getApplication<Application>()
                        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val memoryInfo = ActivityManager.MemoryInfo()
                    activityManager.getMemoryInfo(memoryInfo)
                    memoryInfo.totalMem
                } catch (e: Exception) {
                    SdkUtils.logError("DeviceUtils", "failed to getSystemAvailabeMemorySize", e)
                    0L
                }
                val availMem = try {
                    val activityManager = getApplication<Application>()
                        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val memoryInfo = ActivityManager.MemoryInfo()
                    activityManager.getMemoryInfo(memoryInfo)
                    memoryInfo.availMem
                } catch (e: Exception) {
                    SdkUtils.logError("DeviceUtils", "failed to getSystemAvailabeMemorySize", e)
                    0L
                }
                // blockSize is widened before multiplying because the product overflows Int: 4096
                // × 15,000,000 = 61,440,000,000.
                val sdTotalSize = try {
                    val statFs = StatFs(Environment.getExternalStorageDirectory().path)
                    statFs.blockSize.toLong() * statFs.blockCount
                } catch (e: Exception) {
                    SdkUtils.logError("DeviceUtils", "failed to getSDTotalSize", e)
                    0L
                }
                val sdAvailSize = try {
                    val statFs = StatFs(Environment.getExternalStorageDirectory().path)
                    statFs.blockSize.toLong() * statFs.availableBlocks
                } catch (e: Exception) {
                    SdkUtils.logError("DeviceUtils", "failed to getSDAvailableSize", e)
                    0L
                }
                // cpuModel may be null. With org.json, putting a null value removes the key, so
                // that item then carries only "key".
                val cpuModel = AppSupport.getCpuName()
                val jsonItems = JSONArray().apply {
                    put(JSONObject().apply {
                        put("key", "memory_total")
                        put("value", totalMem / MB_DIVISOR)
                    })
                    put(JSONObject().apply {
                        put("key", "memory_available")
                        put("value", availMem / MB_DIVISOR)
                    })
                    put(JSONObject().apply {
                        put("key", "disk_total")
                        put("value", sdTotalSize / MB_DIVISOR)
                    })
                    put(JSONObject().apply {
                        put("key", "disk_available")
                        put("value", sdAvailSize / MB_DIVISOR)
                    })
                    put(JSONObject().apply {
                        put("key", "cpu_model")
                        put("value", cpuModel?.trim())
                    })
                    put(JSONObject().apply {
                        put("key", "os_model")
                        put("value", "Android")
                    })
                    put(JSONObject().apply {
                        put("key", "os_detail_version")
                        // Build.VERSION.SDK is the API level as a string, not the release name.
                        put("value", Build.VERSION.SDK)
                    })
                    put(JSONObject().apply {
                        put("key", "mac_addrs")
                        // The value is a one-element array holding whatever DeviceUtils returns.
                        put("value", JSONArray().apply {
                            put(DeviceUtils.getMacAddress())
                        })
                    })
                    // Interfaces are keyed by displayName, so a later interface with the same name
                    // overwrites an earlier one. mac_addr and ipv6 are omitted when null, while
                    // ipv4 falls back to an empty string.
                    val nicList = ByteUtils.getNetCardList(getApplication())
                    var nic_detail_list = JSONObject().apply {
                        nicList.forEach {
                            put(it.displayName, JSONObject().apply {
                                if (it.mac != null) {
                                    put("mac_addr", it.mac)
                                }
                                put("active", it.isUp)
                                put("ipv4", it.ipV4 ?: "")
                                if (it.ipV6List != null) {
                                    put("ipv6", JSONArray().apply {
                                        it.ipV6List.forEach {
                                            // The label resolves to the innermost apply, which is
                                            // the ipv6 JSONArray, so each address is appended
                                            // there and not to the interface object.
                                            this@apply.put(it)
                                        }
                                    })
                                }
                                put("is_virtual", it.isVirtual)
                            })
                        }
                    }
                    put(JSONObject().apply {
                        put("key", "nic_detail_list")
                        put("value", nic_detail_list)
                    })
                }

                // Final shape: {"items":[{"key":…,"value":…},…],"new_login":fromLogin}.
                val data = JSONObject().apply {
                    put("items", jsonItems)
                    put("new_login", fromLogin)
                }

                SdkUtils.logDebug(logTag, "report device info = $data")
                val requestBody = data.toString().createJsonRequestBody()
                // The response is discarded; only a thrown exception is noticed, and it is merely
                // logged.
                api.reportDeviceInfo(requestBody)
            } catch (e: Exception) {
                SdkUtils.logError(logTag, "failed to reportDeviceInfo", e)
            }
        }
    }

    /**
     * Uses the same device-info endpoint with only two items, and the permission value is fixed at
     * "on".
     */
    fun reportDeviceToken(deviceToken: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val jsonItems = JSONArray().apply {
                    put(JSONObject().apply {
                        put("key", "android_push_umeng_token")
                        put("value", deviceToken)
                    })
                    put(JSONObject().apply {
                        put("key", "android_push_permission")
                        put("value", "on")
                    })
                }
                val data = JSONObject().apply {
                    put("items", jsonItems)
                }

                SdkUtils.logDebug(logTag, "report device token = $data")
                val requestBody = data.toString().createJsonRequestBody()
                api.reportDeviceInfo(requestBody)
            } catch (e: Exception) {
                SdkUtils.logError(logTag, "failed to reportDeviceToken", e)
            }
        }
    }

    /**
     * The body is built on the caller's thread. Only the network call is handed to launchT,
     * together with reportLogCollectStatusResult.
     */
    fun reportLogCollectResult(result: UploadLogResultBean) {
        val body = JSONObject().apply {
            put("code", result.code)
            put("msg", result.msg)
            put("task_id", result.taskId)
        }.toString()
        val requestBody = body.createJsonRequestBody()
        this@DeviceInfoReportViewModel.launchT({ api.reportLogCollect(requestBody) }, reportLogCollectStatusResult)
    }

    /**
     * Starts on viewModelScope's main dispatcher and moves to IO for compression and for upload.
     * tmpZipLogFile is assigned inside the IO block so that later steps can delete the same file.
     */
    fun uploadLog(url: String, taskId: String) {
        viewModelScope.launch {
            var tmpZipLogFile: String? = null
            val compressSuccess = withContext(Dispatchers.IO) {
                tmpZipLogFile = getTmpZipLogFile()
                GLogger.compressLogs(tmpZipLogFile)
            }
            // On compression failure, the partial zip is removed and code 1 is posted before
            // returning, so no upload is attempted.
            if (!compressSuccess) {
                tmpZipLogFile?.let { File(it).delete() }
                uploadLogResult.postValue(UploadLogResultBean(1, "日志压缩失败", taskId))
                return@launch
            }
            SdkUtils.logDebug(logTag, "uploadLog compressSuccess = $compressSuccess")
            withContext(Dispatchers.IO) {
                // runCatching turns any upload or body-reading exception into a code 1 result
                // whose message is the exception's toString.
                runCatching {
                    val response = tmpZipLogFile?.let {
                        FileUploader.uploadFile(
                            "multipart/form-data".toMediaTypeOrNull(),
                            url,
                            it
                        )
                    }
                    if(response != null && response.isSuccessful) {
                        uploadLogResult.postValue(UploadLogResultBean(0, "", taskId))
                    } else {
                        // For a non-successful or absent response, the message is the body's
                        // text, which may read "null".
                        uploadLogResult.postValue(UploadLogResultBean(1, "${response?.body?.string()}", taskId))
                    }
                    SdkUtils.logDebug(logTag, "uploadLog response = $response")
                    // Closing releases the connection. It is skipped if posting or reading threw,
                    // since control then jumps to onFailure.
                    response?.close()
                }.onFailure {
                    SdkUtils.logError(logTag, "uploadLog failed", it)
                    uploadLogResult.postValue(UploadLogResultBean(1, "$it", taskId))
                }
                // Runs after both the success and failure branches, so the zip is removed whether
                // or not the upload worked.
                tmpZipLogFile?.let { File(it).delete() }
            }
        }
    }
}
