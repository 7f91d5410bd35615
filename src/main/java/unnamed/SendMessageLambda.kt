/*
 * Serializes the event JSON and puts the string on the shared event queue in UploadCacheStore.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** 把事件 JSON 放入 UploadCacheStore 的事件队列 */
class SendMessageLambda(
    private val messageObj: JSONObject,
) : suspend (CoroutineScope) -> Unit {
    @Override
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val message = messageObj.toString()
        if (message != null) {
            try {
                // If the put is interrupted, this event is dropped without rethrowing.
                UploadCacheStore.eventQueue.put(message)
            } catch (e: InterruptedException) {
            }
        }
    }
}
