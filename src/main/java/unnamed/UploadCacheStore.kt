/*
 * Keeps event batches as files in a directory for each process and sends them to the report API. A
 * batch file is renamed to a timestamped .up file when it is ready, and shouldUpload decides when
 * that should happen. uploadPendingFiles renames each .up file to .uping, reads its
 * newline-separated JSON events, posts them as one events array and deletes the file. If the post
 * throws, the file goes back to .up so a later call retries it.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.topgo.TopGoApplication
import java.io.EOFException
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

object UploadCacheStore {

    fun getUploadDir(): File {
        // The main process and the other process each get their own directory, so neither reads or
        // renames the other's files.
        val dirName = if (TopGoApplication.instance.isMainProcess) "log_need_upload" else "log_need_upload_vpn"
        val uploadDir = File(TopGoApplication.instance.filesDir, dirName)
        if(!uploadDir.exists()) {
            uploadDir.mkdirs()
        }
        return uploadDir
    }

    // 文件准备

    fun markAsReadyToUpload(file: File) {
        // The new name is the current time in milliseconds, so ready files sort in the order they
        // were marked.
        val readyFile = File(file.parentFile, "${System.currentTimeMillis()}.up")
        file.renameTo(readyFile)
    }

    /**
     * Epoch milliseconds of the last batch read for upload; 0 means none yet, so the time rule
     * holds at once for any non-empty file.
     */
    var lastUploadTime = 0L
    var uploadIntervalSeconds = 300   // 5分钟
    var maxPendingEvents = 50

    fun shouldUpload(file: File): Boolean {
        // Time rule: with the default 300 seconds, 300000 ms must pass since lastUploadTime and
        // the file must be non-empty. Any one of this, a file over 10240 bytes, or at least
        // maxPendingEvents counted events triggers an upload.
        val timePassed = System.currentTimeMillis() - lastUploadTime >= uploadIntervalSeconds * 1000L && file.length() > 0L
        val eventsAccumulated = pendingEventCount.get() >= maxPendingEvents
        return timePassed || file.length() > 10 * 1024 || eventsAccumulated
    }

    fun readEventsAsJson(file: File): String {
        // Reads two-byte chars from the start until readChar throws EOFException, which ends the
        // loop.
        val raf = RandomAccessFile(file, "r")
        val sb = StringBuilder()
        raf.use {
            raf.seek(0)
            while (true) {
                try {
                    val c = raf.readChar()
                    sb.append(c)
                } catch (eof: EOFException) {
                    break
                }
            }
        }
        val jsonArray = JSONArray()
        // Each non-empty line is parsed as one JSON object; a line that is not valid JSON makes
        // JSONObject throw JSONException out of this method.
        val events = sb.toString().split("\n")
        for (event in events) {
            if (!TextUtils.isEmpty(event)) {
                jsonArray.put(JSONObject(event))
            }
        }
        return jsonArray.toString()
    }

    val eventQueue = ArrayBlockingQueue<Any>(1000)
    val uploadExecutor =  Executors.newSingleThreadExecutor()
    /**
     * Reset to zero by uploadPendingFiles once a batch has been read.
     */
    val pendingEventCount = AtomicInteger(0)

    val uploadApiLazy = lazy { ApiClient.createService(DeviceApiService::class.java) }
    private val uploadApi by uploadApiLazy

    suspend fun uploadPendingFiles() {
        val uploadDir = getUploadDir()
        val files = uploadDir.listFiles()
        val uploadingFiles = ArrayList<File>()
        files?.forEach {
            val path = it.absolutePath
            // .uping files are picked up too, so a file left mid-upload is tried again.
            if (path.endsWith(".up")|| path.endsWith(".uping")) {
                uploadingFiles.add(it)
            }
        }
        for (file in uploadingFiles) {
            var uploadingFile = file
            val uploadingPath = uploadingFile.absolutePath
            // 标记为正在上传
            if (!uploadingPath.endsWith(".uping")) {
                // Appending ing turns x.up into x.uping; the new File is used afterwards whatever
                // renameTo returned.
                val newFile = File("${uploadingPath}ing")
                uploadingFile.renameTo(newFile)
                uploadingFile = newFile
            }
            try {
                val json = readEventsAsJson(uploadingFile)
                lastUploadTime = System.currentTimeMillis()
                pendingEventCount.set(0)
                val jsonObj = JSONObject()
                jsonObj.put("events", JSONArray(json))
                SdkUtils.logInfo("ApmEventCacheStore", "report event = $jsonObj")
                val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonObj.toString())
                uploadApi.reportLogCollectionStatus(requestBody)
                // Reached only if reportLogCollectionStatus returns without throwing, so a failed
                // post keeps the file.
                uploadingFile.delete()
            } catch (e:Exception) {
                SdkUtils.logError("ApmEventCacheStore", "report event error", e)
                // 上传失败，移除正在上传后缀
                val uploadingFileAbsolutePath = uploadingFile.absolutePath
                // Drops the last three characters, turning x.uping back into x.up for the next
                // run.
                val path = uploadingFileAbsolutePath.substring(0, uploadingFileAbsolutePath.length - 3)
                val originFile = File(path)
                uploadingFile.renameTo(originFile)
            }
        }
    }
}
