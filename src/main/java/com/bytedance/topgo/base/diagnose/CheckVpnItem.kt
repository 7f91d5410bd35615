/*
 * The WireGuard part of the VPN check. DiagnoseResultVpn holds the VPN state and the locations,
 * each pinged by VpnPingCoroutine (the fastest address, its delay and whether any probe answered
 * end up on the location's first dot).
 */
package com.bytedance.topgo.base.diagnose

import android.content.Context
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject
import unnamed.SdkUtils

/**
 * Holds the outcome of the WireGuard VPN check in DiagnoseResultVpn. fillCurrentStatus copies the
 * connection state and the location list is set after pinging. collectionInfo turns both into the
 * "vpn" entry of the details array. Each location contributes only what its first dot carries.
 */
class CheckVpnItem {
    class DiagnoseResultVpn : Serializable, IItemResult {
        var vpnStatus: String? = null
        var vpnErrorCode: Int = 0
        var vpnErrorMessage: String? = null
        /**
         * Null until set; collectionInfo and toString then treat it as empty, with zero locations.
         */
        var vpnLocationBeans: List<VpnLocationBean>? = null

        fun fillCurrentStatus(vpnInfo: VpnInfoBean?) {
            // A null vpnInfo or entity returns early and keeps the defaults.
            val entity = vpnInfo?.entity ?: return
            vpnStatus = entity.status?.name
            vpnErrorCode = entity.errorCode
            vpnErrorMessage = entity.errorMessage
        }

        override fun toString(): String =
            "DiagnoseResultVpn(vpnStatus=$vpnStatus, locations=${vpnLocationBeans?.size ?: 0})"

        override fun collectionInfo(context: Context, result: DiagnoseItemResult, itemArray: JSONArray): JSONObject? {
            var item: JSONObject? = null
            try {
                item = IItemResult.entry(itemArray, DiagnoseCheckType.VPN_CHECK.key)
                // Success reflects the check's overall result, not any single location.
                item.put("success", result.result == DiagnoseResultType.ITEM_SUCCESS)
                val info = JSONObject()
                info.put("vpn_status", vpnStatus)
                info.put("error_code", vpnErrorCode)
                info.put("error_message", vpnErrorMessage)
                val locations = JSONArray()
                for (location in vpnLocationBeans.orEmpty()) {
                    // A location without a first dot still gets an entry with success false and no
                    // ip or delay keys, since org.json drops null values.
                    val dot = location.firstDot
                    locations.put(JSONObject().put("name", location.name)
                        .put("success", dot?.testOk ?: false).put("ip", dot?.fastIp).put("delay", dot?.delay))
                }
                info.put("locations", locations)
                item.put("info", info)
            } catch (e: Exception) {
                SdkUtils.logError("DiagnoseResultVpn", "failed to new jsonobject", e)
            }
            return item
        }
    }
}
