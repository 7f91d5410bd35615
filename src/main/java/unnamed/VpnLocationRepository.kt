/*
 * The VPN location list from the server (/api/vpn/list): dotSource gives the raw node answer,
 * fetchVpnLocations the nodes grouped into locations ("Auto" first), or an empty list when the
 * server refused.
 */
package unnamed

import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse

class VpnLocationRepository(
    private val api: VpnApi = ApiClient.createService(VpnApi::class.java),
) {
    private val listUtils = VpnListUtils()

    @Suppress("UNCHECKED_CAST")
    suspend fun dotSource(): BaseResponse<MutableList<VpnLocationBean.VpnDotBean>> =
        api.getVpnList() as BaseResponse<MutableList<VpnLocationBean.VpnDotBean>>

    suspend fun fetchVpnLocations(): List<VpnLocationBean> {
        val response = dotSource()
        if (response.code != 0) return emptyList()
        listUtils.normalizeDots(response.data)
        return listUtils.toLocationList(response.data).orEmpty()
    }
}
