/*
 * Retrofit interface of a VPN node's own API, called at the node's full url.
 */
package unnamed

import com.bytedance.topgo.bean.VpnExportListInfoBean
import com.bytedance.topgo.network.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Url

interface VpnNodeApi {
    @GET
    suspend fun getVpnExport(@Url url: String): BaseResponse<VpnExportListInfoBean>
}
