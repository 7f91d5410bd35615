/*
 * Retrofit interface of the employee Wi-Fi and wired network endpoints: the settings (shared with
 * guest Wi-Fi), the password resets, and the 802.1X client certificate (request and status).
 */
package unnamed

import com.bytedance.topgo.bean.BYODCertInfoBean
import com.bytedance.topgo.bean.WifiCertStatusBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.network.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface EmployeeWifiApi {
    @GET("/api/v1/wifi/setting")
    suspend fun getWifiSetting(): BaseResponse<WifiSettingBean>

    @POST("/api/v1/wifi/wired/password/reset")
    suspend fun resetWiredPassword(): BaseResponse<Any>

    @POST("/api/v1/wifi/employee/password/reset")
    suspend fun resetEmployeePassword(): BaseResponse<Any>

    /** Body: {"csr": PEM, "force": bool}. Answers the issued chain (leaf first) and its id. */
    @POST("/api/v1/wifi/cert/apply")
    suspend fun applyCert(@Body body: RequestBody): BaseResponse<BYODCertInfoBean>

    @GET("/api/v1/wifi/cert/status")
    suspend fun getCertStatus(@Query("cert_id") certId: String): BaseResponse<WifiCertStatusBean>
}
