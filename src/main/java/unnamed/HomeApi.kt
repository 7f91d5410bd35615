/*
 * Retrofit interface of the home screen's endpoints: the signed-in user, the default OTP, the
 * client settings, the app list with its groups, recommendations and search, the banner and the feature flags.
 */
package unnamed

import com.bytedance.topgo.bean.AppGroupListBean
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.BannerBean
import com.bytedance.topgo.bean.FlagResultListBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.xiaomi.bean.MiCasCallbackBean
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface HomeApi {
    @GET("/api/otp")
    suspend fun getOtp(): BaseResponse<LoginResult>

    @GET("/api/user/info")
    suspend fun getUserInfo(): BaseResponse<UserInfo>

    /** The client settings; the whole answer, for its Date header. */
    @GET("/api/setting")
    suspend fun getSetting(): Response<BaseResponse<VpnSettingBean>>

    @GET("/api/apps")
    suspend fun getApps(): BaseResponse<ApplicationListBean>

    @GET("/api/apps/group")
    suspend fun getAppGroups(): BaseResponse<AppGroupListBean>

    @GET("/api/apps/recommend")
    suspend fun getRecommendApps(): BaseResponse<ApplicationListBean>

    @GET("/api/apps/search")
    suspend fun searchApps(@Query("keyword") keyword: String): BaseResponse<List<LabInfoBean>>

    @GET("/api/banner")
    suspend fun getBanner(): BaseResponse<List<BannerBean>>

    @GET("/api/feature/flags")
    suspend fun getFeatureFlagConfig(@Query("keys") keys: String): BaseResponse<FlagResultListBean>

    /** The account a CAS service ticket stands for (the CAS sign-in, MiCasViewModel). */
    @GET("/api/cas/profile")
    suspend fun getUserProfile(@Query("st") st: String): BaseResponse<MiCasCallbackBean>
}
