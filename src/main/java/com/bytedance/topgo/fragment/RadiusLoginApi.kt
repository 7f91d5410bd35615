/*
 * The RADIUS password sign-in of the first sign-in version: the same /api/login, read as the
 * RADIUS answer (challenge needed, second factor needed and which, the one-time-password url).
 */
package com.bytedance.topgo.fragment

import com.bytedance.topgo.bean.LoginByRadiusResult
import com.bytedance.topgo.network.BaseResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface RadiusLoginApi {
    /** {user_name, password (SHA-256 hex), platform "radius"}. */
    @POST("/api/login")
    fun login(@Body body: RequestBody): Observable<BaseResponse<LoginByRadiusResult>>
}
