/*
 * Holds a VPN connection's node and network details and merges them into a JSON dimension object
 * without overwriting keys it already has. from builds an instance from a VpnInfoBean, and
 * appendMissingTo reads the object's keys, asks missingValues for the absent pairs and puts them
 * in.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import org.json.JSONObject

data class TargetAccessMetricDimension(
    val traceId: String,
    val nodeType: String,
    val nodeIp: String,
    val networkType: String,
    val supportProto: String,
    val mode: String,
    val vpnId: String,
) {
    fun appendMissingTo(dimension: JSONObject) {
        // Keys are gathered first so the puts run only after iteration ends.
        val existingKeys = LinkedHashSet<String>()
        val keys = dimension.keys()
        while (keys.hasNext()) {
            existingKeys.add(keys.next())
        }
        missingValues(existingKeys).forEach { (key, value) -> dimension.put(key, value) }
    }

    // Dimension values whose keys are not already present.
    internal fun missingValues(existingKeys: Set<String>): Map<String, String> {
        // Example: if trace_id and mode are present, only the other five pairs are returned, in
        // this order, and present values are kept even when empty.
        return linkedMapOf(
            "trace_id" to traceId,
            "node_type" to nodeType,
            "node_ip" to nodeIp,
            "network_type" to networkType,
            "support_proto" to supportProto,
            "mode" to mode,
            "vpn_id" to vpnId,
        ).filterKeys { it !in existingKeys }
    }

    companion object {
        fun from(bean: VpnInfoBean, networkType: String): TargetAccessMetricDimension {
            // A null location or current dot turns every node field into an empty string, never
            // null.
            val currentDot = bean.location?.currentDot
            return TargetAccessMetricDimension(
                traceId = bean.traceId.orEmpty(),
                nodeType = currentDot?.type.orEmpty(),
                nodeIp = currentDot?.apiIp.orEmpty(),
                networkType = networkType,
                supportProto = currentDot?.protocolMode?.toString().orEmpty(),
                mode = bean.mode?.getName().orEmpty(),
                vpnId = currentDot?.id?.toString().orEmpty(),
            )
        }
    }
}
