/*
 * The TGW (ZTNA gateway) part of the VPN check. TgwDiagnoseCheck runs it; DiagnoseResultTgw holds
 * what it found: the VPN state, the chosen node, the server-list answer, every node with its
 * speed-test outcome and the error lines.
 */
package com.bytedance.topgo.base.diagnose

import android.content.Context
import com.bytedance.topgo.base.vpn.ztna.ZtnaNodeUiModel
import com.bytedance.topgo.bean.VpnInfoBean
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject
import unnamed.SdkUtils

/**
 * Holds the outcome of the TGW check in DiagnoseResultTgw. The checker fills the VPN state through
 * fillCurrentStatus and sets the node and server fields itself. DiagnoseManager then calls
 * collectionInfo, which writes everything into the shared details array. toString gives the
 * one-line summary logged after the check, showing only the node count.
 */
class CheckTgwItem {
    class DiagnoseResultTgw : Serializable, IItemResult {
        var vpnStatus: String? = null
        var vpnErrorCode: Int = 0
        var vpnErrorMessage: String? = null
        var selectedNodeName: String = "Auto"
        var serverResponseCode: Int = -1
        var serverResponseMessage: String? = null
        @Transient
        var nodes: List<ZtnaNodeUiModel> = emptyList()
        /**
         * Error lines collected during the check; collectionInfo sends its whole text as "error".
         */
        val errorBuilder = StringBuilder()

        /** Copies the VPN connection state (none when vpnInfo is null). */
        fun fillCurrentStatus(vpnInfo: VpnInfoBean?) {
            // A null vpnInfo or entity leaves the defaults: status null, code 0, message null.
            val entity = vpnInfo?.entity ?: return
            vpnStatus = entity.status?.name
            vpnErrorCode = entity.errorCode
            vpnErrorMessage = entity.errorMessage
        }

        override fun toString(): String =
            "DiagnoseResultTgw(vpnStatus=$vpnStatus, selectedNodeName=$selectedNodeName, serverResponseCode=$serverResponseCode, " +
                "nodes=${nodes.size}, error=$errorBuilder)"

        override fun collectionInfo(context: Context, result: DiagnoseItemResult, itemArray: JSONArray): JSONObject? {
            var item: JSONObject? = null
            try {
                // This is the same "vpn" entry DiagnoseResultVpn uses; when one is already there,
                // its "success" and "info" are replaced.
                item = IItemResult.entry(itemArray, DiagnoseCheckType.VPN_CHECK.key)
                item.put("success", result.result == DiagnoseResultType.ITEM_SUCCESS)
                val info = JSONObject()
                info.put("vpn_status", vpnStatus)
                info.put("error_code", vpnErrorCode)
                info.put("error_message", vpnErrorMessage)
                info.put("selected_node", selectedNodeName)
                info.put("server_code", serverResponseCode)
                info.put("server_message", serverResponseMessage)
                val nodeArray = JSONArray()
                for (node in nodes) {
                    nodeArray.put(JSONObject().put("name", node.displayName).put("address", node.address)
                        .put("port", node.port).put("state", node.testState.name).put("delay", node.delayMs))
                }
                info.put("nodes", nodeArray)
                info.put("error", errorBuilder.toString())
                item.put("info", info)
            } catch (e: Exception) {
                SdkUtils.logError("DiagnoseResultTgw", "failed to new jsonobject", e)
            }
            return item
        }
    }
}
