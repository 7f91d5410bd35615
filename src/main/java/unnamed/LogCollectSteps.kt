/*
 * The steps LogCollectManager runs for a server-requested log collection: fetch the task, zip the
 * logs to a temporary file, PUT the zip to the task's url (UploadLogLambda; the zip is removed
 * afterwards) and report the outcome (ReportLogCollectLambda).
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.LogCollectTaskInfo
import com.bytedance.topgo.bean.UploadLogResultBean
import com.bytedance.topgo.network.BaseResponse
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import okhttp3.RequestBody

internal suspend fun fetchLogCollectTask(): BaseResponse<LogCollectTaskInfo> =
    LogCollectManager.retryPolicy.value.getLogCollectionTask()

internal suspend fun CoroutineScope.reportLogCollect(body: RequestBody): Any? = ReportLogCollectLambda(body).invoke(this)

/** Zips the logs to a new file under the app's fbdir, whose path goes into fileRef. */
internal fun compressLogs(fileRef: Ref.ObjectRef<String>): Boolean {
    val dir = File(TopGoApplication.appDir, "fbdir")
    if (!dir.exists()) {
        dir.mkdirs()
    }
    fileRef.element = File(dir, "lg_${System.currentTimeMillis()}.zip").absolutePath
    return GLogger.compressLogs(fileRef.element)
}

internal suspend fun CoroutineScope.uploadLogs(fileRef: Ref.ObjectRef<String>, taskId: String, url: String): UploadLogResultBean {
    val path = Ref.ObjectRef<String?>().also { it.element = fileRef.element }
    try {
        return UploadLogLambda(path, taskId, url).invoke(this)
    } finally {
        fileRef.element?.let { File(it).delete() }
    }
}
