/*
 * UploadCacheStore's two jobs. Kind 0, the writer (runs for good on the store's executor): takes the
 * queued events one by one and appends each as a line of two-byte chars (what readEventsAsJson
 * reads) to the current batch file; once shouldUpload says so the batch is marked ready and sent.
 * Kind 1, the timer (every uploadIntervalSeconds): marks a waiting batch ready when it is due, sends
 * the ready batches and schedules itself again.
 */
package unnamed

import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.launch

class CacheStoreTask(private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) writeLoop() else flush()
    }

    private fun writeLoop() {
        while (true) {
            val event = try {
                UploadCacheStore.eventQueue.take()
            } catch (e: InterruptedException) {
                return
            }
            try {
                val ready = synchronized(lock) {
                    val file = batchFile()
                    RandomAccessFile(file, "rw").use {
                        it.seek(it.length())
                        it.writeChars(event.toString() + "\n")
                    }
                    UploadCacheStore.pendingEventCount.incrementAndGet()
                    if (UploadCacheStore.shouldUpload(file)) {
                        UploadCacheStore.markAsReadyToUpload(file)
                        true
                    } else false
                }
                if (ready) ApmScope.SCOPE.launch { UploadCacheStore.uploadPendingFiles() }
            } catch (e: Exception) {
                SdkUtils.logError("ApmEventCacheStore", "write event error", e)
            }
        }
    }

    private fun flush() {
        ApmScope.SCOPE.launch {
            synchronized(lock) {
                val file = batchFile()
                if (file.length() > 0 && UploadCacheStore.shouldUpload(file)) {
                    UploadCacheStore.markAsReadyToUpload(file)
                }
            }
            UploadCacheStore.uploadPendingFiles()
        }
        val interval = UploadCacheStore.uploadIntervalSeconds
        if (interval > 0) {
            TimeoutScheduler.schedule(CacheStoreTask(1), interval * 1000L)
        }
    }

    companion object {
        private val lock = Any()

        private fun batchFile() = File(UploadCacheStore.getUploadDir(), "events.cache")
    }
}
