/*
 * Retrofit interface of the company server's account, login, settings and feedback endpoints.
 * Methods returning Observable serve the Rx callers (RxUtils.processRxObservable...); suspend
 * methods serve the coroutine callers (BaseViewModel.launch / launchT, which takes the Retrofit
 * Response). Every answer is the BaseResponse envelope.
 */
package unnamed

import com.bytedance.topgo.bean.ActivateInfoBean
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.CSRFTokenBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.DiagnoseConfigBean
import com.bytedance.topgo.bean.LogListBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.LookUpBean
import com.bytedance.topgo.bean.MfaCodeResultBean
import com.bytedance.topgo.bean.MfaPushInfoBean
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.bean.SecurityConfig
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.TokenBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VerifyCodeResult
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.network.BaseResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Every path begins with "/", so Retrofit resolves it against the host of the base URL and drops
 * any path the base URL carries; the suspend methods return the envelope itself, and a non-2xx
 * answer makes them throw retrofit2.HttpException instead.
 */
interface ApiService {
    // ---- activation and login ----

    @POST("/api/match")
    fun matchCode(@Body body: RequestBody): Observable<BaseResponse<ActivateInfoBean>>

    /**
     * Retrofit URL-encodes custom into the query string; an empty string still sends "custom="
     * with no value.
     */
    @GET("/api/user/privacy")
    fun userPrivacy(@Query("custom") custom: String): Observable<BaseResponse<AgreementBean>>

    @GET("/api/login/setting")
    fun getLoginSetting(): Observable<BaseResponse<LoginSettingBean>>

    @POST("/api/lookup")
    fun lookup(@Body body: RequestBody): Observable<BaseResponse<LookUpBean>>

    @POST("/api/login")
    fun login(@Body body: RequestBody): Observable<BaseResponse<LoginResult>>

    @POST("/api/login/code/send")
    fun sendCode(@Body body: RequestBody): Observable<BaseResponse<VerifyCodeResult>>

    @POST("/api/login/code/verify")
    fun verifyCode(@Body body: RequestBody): Observable<BaseResponse<VerifyCodeResult>>

    @POST("/api/password/set")
    fun setPassword(@Body body: RequestBody): Observable<BaseResponse<CommonStringResultBean>>

    /**
     * This is the only Rx method wrapped in Response: the caller gets the HTTP status and headers
     * along with the envelope, and an HTTP error status arrives as a normal item rather than
     * through onError.
     */
    @GET("/api/user/info")
    fun getUserInfo(): Observable<Response<BaseResponse<UserInfo>>>

    /**
     * This is a POST with no body: force travels in the query string, for example
     * /api/logout?force=true, and the envelope's data is left untyped.
     */
    @POST("/api/logout")
    fun logout(@Query("force") force: Boolean): Observable<BaseResponse<Any>>

    @GET("/api/login/third_party")
    suspend fun getThirdPartyLoginInfo(@Query("code_challenge") codeChallenge: String): BaseResponse<List<ThirdPartyLoginInfoBean>>

    /**
     * All three values go in the query of a GET, so they appear in the request URL, as in
     * ?alias=a&code=c&state=s.
     */
    @GET("/api/login/third_party/code")
    suspend fun loginByCode(
        @Query("alias") alias: String,
        @Query("code") code: String,
        @Query("state") state: String,
    ): BaseResponse<LoginResult>

    @POST("/api/login/third_party/token")
    suspend fun checkThirdToken(@Body body: RequestBody): BaseResponse<LoginResult>

    /**
     * The request has the same shape as checkThirdToken but uses the v2 path, and its data is read
     * as LoginV2Result, the type authByPasskey also returns.
     */
    @POST("/api/v2/login/third_party/token")
    suspend fun checkThirdTokenV2(@Body body: RequestBody): BaseResponse<LoginV2Result>

    @POST("/api/login/passkey/auth")
    suspend fun authByPasskey(@Body body: RequestBody): BaseResponse<LoginV2Result>

    /**
     * Like logout, this is a POST with no body; tgc, dt and nonce are all query values, and the
     * data is read as TokenBean.
     */
    @POST("/api/mi/logout")
    suspend fun miLogout(
        @Query("tgc") tgc: String,
        @Query("dt") dt: String,
        @Query("nonce") nonce: String,
    ): BaseResponse<TokenBean>

    // ---- account ----

    @GET("/api/tenant/config")
    fun getTenantConfig(): Observable<BaseResponse<TenantConfigBean>>

    @GET("/api/mfa/type")
    fun getMfaType(): Observable<BaseResponse<MfaTypeBean>>

    /**
     * sendMfaCode and verifyMfaCode share MfaCodeResultBean as their result, as does
     * changeMobileSendCode below.
     */
    @POST("/api/mfa/code/send")
    fun sendMfaCode(@Body body: RequestBody): Observable<BaseResponse<MfaCodeResultBean>>

    @POST("/api/mfa/code/verify")
    fun verifyMfaCode(@Body body: RequestBody): Observable<BaseResponse<MfaCodeResultBean>>

    @POST("/api/password/change")
    fun changePassword(@Body body: RequestBody): Observable<BaseResponse<CommonStringResultBean>>

    @POST("/api/mobile/change/code/send")
    fun changeMobileSendCode(@Body body: RequestBody): Observable<BaseResponse<MfaCodeResultBean>>

    @POST("/api/mobile/change")
    fun changeMobileCode(@Body body: RequestBody): Observable<BaseResponse<CommonStringResultBean>>

    /**
     * All four are non-null Int query values sent on every call; none is optional, so a caller
     * that wants no range must still pass start and end.
     */
    @GET("/api/log/list")
    fun getLogList(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("start") start: Int,
        @Query("end") end: Int,
    ): Observable<BaseResponse<LogListBean>>

    // ---- scan to log in on the web ----

    @POST("/api/token/server")
    fun getServerToken(@Body body: RequestBody): Observable<BaseResponse<CSRFTokenBean>>

    /**
     * The v2 verify path confirms a scanned web login; cancelLogin below takes the same kind of
     * body and returns the same result type.
     */
    @POST("/api/token/verify/v2")
    fun confirmLogin(@Body body: RequestBody): Observable<BaseResponse<CommonStringResultBean>>

    @POST("/api/token/cancel")
    fun cancelLogin(@Body body: RequestBody): Observable<BaseResponse<CommonStringResultBean>>

    // ---- settings, security check, push approval, feedback ----

    @GET("/api/update/check")
    fun checkUpdate(): Observable<BaseResponse<VpnSettingBean>>

    @GET("/api/security/config")
    fun getSecurityCheckConfig(): Observable<BaseResponse<List<SecurityConfig>>>

    @POST("/api/security/report")
    fun reportSecurityCheckResult(@Body body: RequestBody): Observable<BaseResponse<Any>>

    /**
     * The data is a list of the nested VpnLocationBean.VpnDotBean type, not a VpnLocationBean.
     */
    @GET("/api/vpn/list")
    suspend fun getVpnList(): BaseResponse<List<VpnLocationBean.VpnDotBean>>

    @GET("/api/v1/it/net_diagnose/detail")
    suspend fun getDiagnoseConfig(): BaseResponse<DiagnoseConfigBean>

    @GET("/api/mfa/push/info")
    suspend fun getMfaPushInfo(): BaseResponse<List<MfaPushInfoBean>>

    @POST("/api/mfa/push/result")
    suspend fun submitMfaPushResult(@Body body: RequestBody): BaseResponse<CommonStringResultBean>

    @Multipart
    @POST("/api/feedback/upload")
    suspend fun uploadFeedback(
        @Part("success") success: RequestBody,
        @Part("info") info: RequestBody,
        @Part("vpn_info") vpnInfo: RequestBody,
        @Part("feedback_source") feedbackSource: RequestBody,
        @Part("feedback") feedback: RequestBody,
        @Part("diagnose") diagnose: RequestBody?,
        @Part("type") type: RequestBody,
        @Part file: MultipartBody.Part,
    ): BaseResponse<String>
}
