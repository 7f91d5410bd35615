/*
 * Forwards an event the ZTNA engine reports (a JSON object) to performance monitoring under its
 * own "event" name, or "tgw_event" when it names none.
 */
package unnamed

import org.json.JSONObject

object ApmEventUtils {
    @JvmStatic
    fun sendEventContent(content: String) {
        val json = runCatching { JSONObject(content) }.getOrNull()
        if (json == null) {
            StateMarkers.reportEvent("tgw_event", JSONObject().put("content", content), null)
            return
        }
        StateMarkers.reportEvent(json.optString("event").ifEmpty { "tgw_event" }, json, null)
    }
}
