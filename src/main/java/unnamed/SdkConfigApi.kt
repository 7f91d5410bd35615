/*
 * Retrofit interface of the client SDK switches.
 */
package unnamed

import com.bytedance.topgo.bean.SdkConfigBean
import com.bytedance.topgo.network.BaseResponse
import retrofit2.http.GET

interface SdkConfigApi {
    @GET("/api/sdk/config")
    suspend fun fetchSdkConfig(): BaseResponse<SdkConfigBean>
}
