/*
 * Retrofit interface used around activation and device reporting: the company information at a
 * url the user gives, the device facts report, and the result of a log-collection task.
 */
package unnamed

import com.bytedance.topgo.bean.ActivateInfoBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.network.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface TopGoApi {
    @GET
    suspend fun fetchCorpInfo(@Url url: String): BaseResponse<ActivateInfoBean>

    @POST("/api/device/info/report")
    suspend fun reportDeviceInfo(@Body body: RequestBody): BaseResponse<Any>

    @POST("/api/emgr/log_collection/status")
    suspend fun reportLogCollect(@Body body: RequestBody): BaseResponse<CommonStringResultBean>
}
