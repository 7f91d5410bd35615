/*
 * The company server's passkey endpoints (WebAuthn relying party): begin/finish sign-in, begin/finish
 * step-up verification, begin/finish registration, and the user's passkey list, delete and rename.
 * beginVerify and beginRegistration answer the bare options object; the others the BaseResponse
 * envelope.
 */
package com.bytedance.topgo.passkey.api

import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.passkey.bean.BeginLoginResponseBean
import com.bytedance.topgo.passkey.bean.BeginRegistrationResponseBean
import com.bytedance.topgo.passkey.bean.FinishRegisterBean
import com.bytedance.topgo.passkey.bean.PasskeyItemBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * These paths have no leading slash, unlike LoginV2Api's. Retrofit therefore resolves them against
 * the base URL's path instead of its host root.
 */
interface PasskeyApi {
    /**
     * The envelope's data is nullable, so a successful envelope can still carry no challenge.
     */
    @POST("api/passkey/login/begin")
    suspend fun beginLogin(@Body body: RequestBody): BaseResponse<BeginLoginResponseBean?>

    /**
     * The whole envelope may be null, not just its data, so callers must check both.
     */
    @POST("api/passkey/login/finish")
    suspend fun finishLogin(@Body body: RequestBody): BaseResponse<LoginV2Result>?

    @POST("api/passkey/verify/begin")
    suspend fun beginVerify(@Body body: RequestBody): BeginLoginResponseBean?

    @POST("api/passkey/verify/finish")
    suspend fun finishVerify(@Body body: RequestBody): BaseResponse<LoginV2Result>?

    @POST("api/passkey/register/begin")
    suspend fun beginRegistration(@Body body: RequestBody): BeginRegistrationResponseBean?

    @POST("api/passkey/register/finish")
    suspend fun finishRegistration(@Body body: RequestBody): BaseResponse<FinishRegisterBean?>

    /**
     * Even a successful answer can carry a null list.
     */
    @GET("api/passkey/credentials")
    suspend fun getCredentialList(): BaseResponse<ArrayList<PasskeyItemBean>?>

    /**
     * Both delete and update answer with CommonStringResultBean, whose data may be null.
     */
    @POST("api/passkey/credential/delete")
    suspend fun deleteCredential(@Body body: RequestBody): BaseResponse<CommonStringResultBean?>

    /**
     * Update uses the same envelope as delete, with nullable data.
     */
    @POST("api/passkey/credential/update")
    suspend fun updateCredential(@Body body: RequestBody): BaseResponse<CommonStringResultBean?>
}
