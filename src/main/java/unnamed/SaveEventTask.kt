/*
 * Queues one APM event (ApmCommonUtils.reportEvent/reportJsonEvent) for UploadCacheStore's writer;
 * a full queue drops the event.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class SaveEventTask(private val event: JSONObject, private val completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!UploadCacheStore.eventQueue.offer(event.toString())) {
            SdkUtils.logInfo("ApmEventCacheStore", "event queue full, event dropped")
        }
    }
}
