/*
 * Retrofit interface of the VPN endpoints on the company server: this user's VPN access state and
 * the VPN node list.
 */
package unnamed

import com.bytedance.topgo.bean.VpnConnStatusBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.network.BaseResponse
import retrofit2.http.GET

interface VpnApi {
    @GET("/api/vpn/conn/status")
    suspend fun getConnStatus(): BaseResponse<VpnConnStatusBean>

    @GET("/api/vpn/list")
    suspend fun getVpnList(): BaseResponse<List<VpnLocationBean.VpnDotBean>>
}
