/*
 * Serializes a JSON message and puts the text on the shared upload event queue, ignoring
 * interruption while waiting to put.
 */
package unnamed

import org.json.JSONObject

suspend fun sendMessageObj(messageObj: JSONObject) {
    // JSONObject.toString() yields null when serialization fails
    val messageBody: String? = messageObj.toString()
    if (messageBody != null) {
        try {
            UploadCacheStore.eventQueue.put(messageBody)
        }
        catch (e: InterruptedException) {
            // Ignore
        }
    }
}
