/*
 * Checks for a pending log collection task, compresses the local logs and uploads them to the
 * task's URL, then posts the outcome back as JSON. checkLogCollect drives the whole path:
 * fetchTaskInfo, then an expiry check, then compressAndUpload, then uploadResult. The network and
 * file steps run on Dispatchers.IO. A failed fetch, a missing task or missing fields end the check
 * quietly, while expiry and compression failure are reported back with code 1.
 */
package unnamed

import com.bytedance.topgo.bean.LogCollectTaskInfo
import com.bytedance.topgo.bean.UploadLogResultBean
import com.bytedance.topgo.bean.WsLogCollectBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object LogCollectManager {
    val scope = kotlinx.coroutines.CoroutineScope(Dispatchers.IO)
    var uploadJob: Job? = null
    var isCompressing: Boolean = false
    val retryPolicy = lazy { ApiClient.createService(DeviceApiService::class.java) }

    suspend fun uploadResult(bean: UploadLogResultBean) {
        val json = JSONObject().apply {
            put("code", bean.code)
            put("msg", bean.msg)
            put("task_id", bean.taskId)
        }
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val body = json.toString().toRequestBody(mediaType)
        withContext(Dispatchers.IO) {
            reportLogCollect(body)
        }
    }

    suspend fun checkLogCollect() {
        val taskInfo = fetchTaskInfo()
        SdkUtils.logInfo("LogCollectManager", "checkLogCollect task=$taskInfo")
        // With no task, the check ends without sending any result.
        taskInfo ?: return

        // expiredAt is in seconds and is scaled to milliseconds, so expiredAt 1700 becomes
        // 1,700,000 ms. An expired task is reported only when it has a taskId.
        if (System.currentTimeMillis() >= taskInfo.expiredAt * 1000L) {
            val taskId = taskInfo.taskId
            if (taskId != null) {
                uploadResult(UploadLogResultBean(1, "已过期", taskId))
            }
            return
        }

        // If the url or the taskId is null, nothing is uploaded or reported.
        val result = if (taskInfo.url != null && taskInfo.taskId != null) {
            compressAndUpload(taskInfo.url, taskInfo.taskId)
        } else {
            null
        }
        if (result != null) {
            uploadResult(result)
        }
    }

    suspend fun fetchTaskInfo(): WsLogCollectBean? {
        try {
            val response = withContext(Dispatchers.IO) {
                fetchLogCollectTask()
            }
            // A non-zero response code gives null. Any throwable is logged and also gives null.
            return if (response.code == 0) (response.data as LogCollectTaskInfo).taskInfo else null
        } catch (e: Throwable) {
            SdkUtils.logError("LogCollectManager", "checkNeedCollectLog error", e)
        }
        return null
    }

    suspend fun compressAndUpload(url: String, taskId: String): UploadLogResultBean? {
        // This ref is shared by the two IO steps, so compressLogs and uploadLogs work on the same
        // file path.
        val fileRef = Ref.ObjectRef<String>()
        val compressed = withContext(Dispatchers.IO) {
            compressLogs(fileRef)
        }
        // If compression fails, the upload is skipped and a code 1 result is returned for
        // reporting.
        if (!compressed) {
            return UploadLogResultBean(1, "日志压缩失败", taskId)
        }
        return withContext(Dispatchers.IO) {
            uploadLogs(fileRef, taskId, url)
        }
    }
}
