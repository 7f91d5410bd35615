/*
 * Retrofit interface of the home page's endpoints: signing the privacy agreements and the alarm
 * numbers list.
 */
package unnamed

import com.bytedance.topgo.bean.AlarmNumberListBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.network.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface HomeService {
    @POST("/api/agreement/sign")
    suspend fun signAgreement(@Body body: RequestBody): BaseResponse<CommonStringResultBean>

    @GET("/api/alarm/number")
    suspend fun getAlarmNumber(): BaseResponse<AlarmNumberListBean>
}
