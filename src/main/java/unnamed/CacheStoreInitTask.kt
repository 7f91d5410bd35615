/*
 * Run once when the APM events start: sends the batches an earlier run left ready (.up/.uping).
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class CacheStoreInitTask(private val completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        UploadCacheStore.uploadPendingFiles()
    }
}
