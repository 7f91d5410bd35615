/*
 * Sign-in of this phone by scanning the code a signed-in computer shows
 * (corplink://mobile_auth?token&corp_code): scanPC tells the server the code was scanned and gets
 * the token to poll with; scanPCCheck asks whether the computer's user confirmed (the answer is a
 * sign-in answer, LoginV2Result: "waiting", "cancel", or "success" with the next step). Results and
 * failures go to the given callback (ScanPcCheckCallback).
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.TokenBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.ApiClient
import unnamed.BaseViewModel

/** The mobile_auth endpoints of the company server. */
interface LoginScanPCApi {
    @POST("/api/v2/login/mobile_auth/scan")
    suspend fun scan(@Body body: RequestBody): BaseResponse<TokenBean>

    @POST("/api/v2/login/mobile_auth/check")
    suspend fun check(@Body body: RequestBody): BaseResponse<LoginV2Result>
}

class LoginScanPCViewModel(application: Application) : BaseViewModel(application) {
    val api: LoginScanPCApi by lazy { createApi() }

    fun scanPC(token: String, corpCode: String?, callback: (Any?) -> Unit) {
        val body = JSONObject().put("token", token).put("corp_code", corpCode ?: "").toString()
        request({ api.scan(createJsonRequestBody(body)) }, callback)
    }

    fun scanPCCheck(token: String, callback: (Any?) -> Unit) {
        request({ api.check(createJsonRequestBody(JSONObject().put("token", token).toString())) }, callback)
    }

    /** The answer's data, or the failure (an ActionError for a failing envelope), to [callback] on the main thread. */
    private fun <T> request(block: suspend () -> BaseResponse<T>, callback: (Any?) -> Unit) {
        viewModelScope.launch {
            val outcome: Any? = try {
                val response = withContext(Dispatchers.IO) { block() }
                if (response.code == 0) response.data
                else ActionError(response.code, response.message, response.action, response.logoutReason)
            } catch (t: Throwable) {
                t
            }
            callback(outcome)
        }
    }

    companion object {
        @JvmStatic
        fun createApi(): LoginScanPCApi = ApiClient.createService(LoginScanPCApi::class.java)
    }
}
