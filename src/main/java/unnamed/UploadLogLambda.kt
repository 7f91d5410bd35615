/*
 * Uploads the zipped log at the path held in the shared reference. The outcome becomes a result
 * bean tagged with the task id.
 */
package unnamed

import com.bytedance.topgo.bean.UploadLogResultBean
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Response

/**
 * uploadLog 的协程执行体：把临时 zip 日志文件以 multipart 上传到指定 url，返回结果 Bean。
 */
class UploadLogLambda(
    private val tmpZipLogFile: Ref.ObjectRef<String?>,
    private val taskId: String,
    private val url: String
) : suspend (CoroutineScope) -> UploadLogResultBean {

    @Override
    override suspend fun invoke(coroutineScope: CoroutineScope): UploadLogResultBean {
        try {
            var response: Response? = null
            // When the path is null, no request is sent, response stays null and the result is a
            // failure with code 1.
            tmpZipLogFile.element?.let { filePath ->
                response = FileUploader.uploadFile(
                    "multipart/form-data".toMediaTypeOrNull(),
                    url,
                    filePath
                )
            }

            // Code 0 with an empty message marks success; any other outcome gives code 1.
            try {
                return if (response?.isSuccessful == true) {
                    UploadLogResultBean(0, "", taskId)
                } else {
                    UploadLogResultBean(1, response?.body?.string().toString(), taskId)
                }
            } finally {
                response?.close()
            }
        } catch (e: Throwable) {
            // Any throwable, including one from the upload itself, is logged and returned as code
            // 1 with its text instead of being rethrown.
            SdkUtils.logError("LogCollectManager", "uploadLog failed", e)
            return UploadLogResultBean(1, e.toString(), taskId)
        }
    }
}
