/*
 * A VPN event the home notice strip shows: the server's kick-out ("kick_out_by_server", JSON in
 * the "vpn_tip_event" store under "vpn_tips_event") or a recovery step ("fixing",
 * "fixedByChangeProtocol", "fixedByChangeTunnel" with the nodes it moved between).
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class VpnTipEvent(
    @SerializedName("type") val type: String? = null,
    @SerializedName("timestamp") val timestamp: Long = 0L,
    @SerializedName("from_node") val fromNode: String? = null,
    @SerializedName("to_node") val toNode: String? = null,
)
