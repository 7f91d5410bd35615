/*
 * The UDP and TCP probe counters of the protocol detection at the moment of a switch.
 */
package unnamed

import org.json.JSONObject

data class ProtocolDetectStat(
    val udpFailed: Int,
    val udpSuccess: Int,
    val tcpFailed: Int,
    val tcpSuccess: Int,
) {
    fun toMap(): Map<String, Int> = mapOf(
        "udp_failed" to udpFailed, "udp_success" to udpSuccess, "tcp_failed" to tcpFailed, "tcp_success" to tcpSuccess
    )

    fun toJson(): String = JSONObject(toMap()).toString()
}
