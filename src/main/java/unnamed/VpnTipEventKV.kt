/*
 * The VPN notice the home screen shows while the tunnel recovers on its own: the recovery event
 * (type and time) in the multi-process store "vpn_tip_event".
 */
package unnamed

import com.tencent.mmkv.MMKV
import org.json.JSONObject

class VpnTipEventKV {
    val mmkv: MMKV = MMKV.mmkvWithID("vpn_tip_event", MMKV.MULTI_PROCESS_MODE)

    fun putRecoveryEvent(type: String, timestamp: Long, fromNode: String? = null, toNode: String? = null) {
        mmkv.encode(KEY_RECOVERY_EVENT, JSONObject().put("type", type).put("timestamp", timestamp)
            .put("from_node", fromNode).put("to_node", toNode).toString())
    }

    /** The stored event, left in place; null when there is none. */
    fun getAndPeekRecoveryEvent(): VpnTipEvent? {
        val json = mmkv.decodeString(KEY_RECOVERY_EVENT, null)
        if (json.isNullOrEmpty()) return null
        return runCatching { JSONObject(json).let { VpnTipEvent(it.getString("type"), it.getLong("timestamp"),
            it.optString("from_node").ifEmpty { null }, it.optString("to_node").ifEmpty { null }) } }.getOrNull()
    }

    companion object {
        const val KEY_RECOVERY_EVENT = "vpn_recovery_event"
    }
}
