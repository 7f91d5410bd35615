/*
 * Retrofit interface of the second sign-in version (LoginV2ViewModel.api): the sign-in settings,
 * the organisational units, and the steps of a sign-in, each answered with the step that follows
 * (LoginV2Result: done, second factor, password change, RADIUS challenge, link).
 */
package com.bytedance.topgo.loginv2.viewmodel

import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.CountryInfoListBean
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.UnitDetailBean
import com.bytedance.topgo.bean.UnitGroupBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.network.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface LoginV2Api {
    @GET("/api/login/setting")
    suspend fun getLoginSetting(): BaseResponse<LoginSettingBean>

    @GET("/api/login/unit/group")
    suspend fun getUnitGroup(): BaseResponse<UnitGroupBean>

    /** {unit_select_type, unit_code}: the unit chosen or whose code was typed. */
    @POST("/api/login/unit/detail")
    suspend fun getUnitDetail(@Body body: RequestBody): BaseResponse<UnitDetailBean>

    /** {user_name, password, platform, account_type}. */
    @POST("/api/v2/login")
    suspend fun login(@Body body: RequestBody): BaseResponse<LoginV2Result>

    /** {scene, type, code_type, target}: a code to the e-mail address or mobile number. */
    @POST("/api/v2/login/code/send")
    suspend fun sendCode(@Body body: RequestBody): BaseResponse<CommonStringResultBean>

    /** {scene, type, code_type, target, code}. */
    @POST("/api/v2/login/code/verify")
    suspend fun verifyCode(@Body body: RequestBody): BaseResponse<LoginV2Result>

    /** {scene, type, account}: the second factor's code. */
    @POST("/api/v2/mfa/code/send")
    suspend fun sendMfaCode(@Body body: RequestBody): BaseResponse<CommonStringResultBean>

    /** {scene, type, account, code, password}. */
    @POST("/api/v2/mfa/code/verify")
    suspend fun verifyMfaCode(@Body body: RequestBody): BaseResponse<LoginV2Result>

    /** {account, code}: the answer to the RADIUS server's challenge. */
    @POST("/api/v2/login/radius/challenge")
    suspend fun radiusChallenge(@Body body: RequestBody): BaseResponse<LoginV2Result>

    /** {scene, password, n_password}: the new password (scene "forget_password" or "feilian"). */
    @POST("/api/v2/password/reset")
    suspend fun resetPassword(@Body body: RequestBody): BaseResponse<LoginV2Result>

    /** {action}: skips an optional step ("ChangeInitPassword"). */
    @POST("/api/v2/login/skip")
    suspend fun skip(@Body body: RequestBody): BaseResponse<LoginV2Result>

    @GET("/api/user/info")
    suspend fun getUserInfo(): BaseResponse<UserInfo>

    /** The countries with their calling codes the phone-number fields offer. */
    @GET("/api/v2/country/list")
    suspend fun getCountryList(): BaseResponse<CountryInfoListBean?>
}
