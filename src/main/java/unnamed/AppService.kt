/*
 * Retrofit interface of the app-level configuration endpoints: the privacy agreements (the full
 * set and the ones this user has to sign) and the APM settings.
 */
package unnamed

import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.ApmConfigBean
import com.bytedance.topgo.network.BaseResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface AppService {
    @GET("/api/agreement")
    suspend fun getAgreement(@Query("is_volc") isVolc: Boolean): BaseResponse<AgreementBean>

    @GET("/api/agreement/sign_list")
    suspend fun getSignAgreementList(): BaseResponse<AgreementBean>

    @GET("/api/apm/config")
    suspend fun getApmConfig(): BaseResponse<ApmConfigBean>
}
