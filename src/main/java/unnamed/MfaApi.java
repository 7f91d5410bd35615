/*
 * Retrofit declarations for the MFA code and type endpoints. Each method's last parameter is a
 * continuation that receives a BaseResponse wrapping the result bean. Sending and verifying a code
 * POST a request body. Listing types sends mfa_scene as a query parameter, and one variant also
 * sends support_types.
 */
package unnamed;

import com.bytedance.topgo.bean.MfaCodeResultBean;
import com.bytedance.topgo.bean.MfaTypeBean;
import com.bytedance.topgo.network.BaseResponse;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MfaApi {
    @POST("/api/mfa/code/send")
    Object createMfaCode(@Body RequestBody requestBody, Continuation<? super BaseResponse<MfaCodeResultBean>> continuation);

    @GET("/api/mfa/type")
    Object getMfaTypes(@Query("mfa_scene") String mfaScene, @Query("support_types") String supportTypes, Continuation<? super BaseResponse<MfaTypeBean>> continuation);

    /**
     * Same endpoint as getMfaTypes, but only mfa_scene is sent.
     */
    @GET("/api/mfa/type")
    Object getMfaTypesForScene(@Query("mfa_scene") String mfaScene, Continuation<? super BaseResponse<MfaTypeBean>> continuation);

    @POST("/api/mfa/code/verify")
    Object verifyMfaCode(@Body RequestBody requestBody, Continuation<? super BaseResponse<MfaCodeResultBean>> continuation);
}
