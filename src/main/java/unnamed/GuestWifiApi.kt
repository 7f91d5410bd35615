/*
 * Retrofit interface of the Wi-Fi endpoints: the tenant's Wi-Fi settings, this user's guest
 * accounts and requests, and the guest token a scanned QR code carries.
 */
package unnamed

import com.bytedance.topgo.bean.CertAppliedBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.GuestWifiRecordListBean
import com.bytedance.topgo.bean.WifiScanResultBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.network.BaseResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GuestWifiApi {
    @GET("/api/v1/wifi/setting")
    suspend fun getGuestSetting(): BaseResponse<WifiSettingBean>

    @GET("/api/v1/wifi/guest/records")
    suspend fun getRecords(@Query("limit") limit: Int, @Query("offset") offset: Int): BaseResponse<GuestWifiRecordListBean>

    @POST("/api/v1/wifi/guest/apply")
    suspend fun applyGuestWifi(@Body body: RequestBody): BaseResponse<GuestWifiRecordBean>

    @GET("/api/v1/wifi/guest/token/verify")
    suspend fun verifyToken(@Query("token") token: String): BaseResponse<WifiScanResultBean>

    @POST("/api/v1/wifi/guest/token/auth")
    suspend fun authToken(@Body body: RequestBody): Response<BaseResponse<Any>>

    @GET("/api/v1/wifi/guest/cert/applied")
    suspend fun hasAppliedCert(): BaseResponse<CertAppliedBean>
}
