/*
 * Retrofit interface of a VPN node's own API, called at the node's full url.
 */
package unnamed

import com.bytedance.topgo.bean.VpnExportListInfoBean
import com.bytedance.topgo.bean.VpnReportResultBean
import com.bytedance.topgo.network.BaseResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface VpnNodeApi {
    @GET
    suspend fun getVpnExport(@Url url: String): BaseResponse<VpnExportListInfoBean>

    /** A connect (type 100) or disconnect (type 101) report to the node (/vpn/report). */
    @POST
    fun post(@Url url: String, @Body body: RequestBody): Observable<BaseResponse<VpnReportResultBean>>
}
