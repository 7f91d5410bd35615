/*
 * Retrofit interface of the device's internal-IP report.
 */
package unnamed

import com.bytedance.topgo.network.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ReportApi {
    @POST("/api/device/internal_ip/report")
    suspend fun reportInternalIp(@Body body: RequestBody): BaseResponse<Any>
}
