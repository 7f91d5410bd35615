/*
 * Sends the device's connection status to the control plane and turns every outcome into a
 * ZtnaFetchResult instead of an exception. The Retrofit service is built once from the base
 * request's retrofit. Its OkHttp client is wrapped by the DPoP session manager and given fixed
 * timeouts. update builds the request bean, calls the API, and maps each failure type to a result
 * code.
 */
package com.bytedance.topgo.base.vpn.ztna

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.dpop.DpopRequestException
import com.bytedance.topgo.bean.ZtnaConnUpdateBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.TopGoBaseRequest
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.network.interceptor.BaseRequestInterceptor
import com.bytedance.topgo.network.interceptor.HttpSignInterceptor
import com.bytedance.topgo.network.interceptor.JwtTokenHeaderInterceptor
import com.bytedance.topgo.source.ZtnaApi
import com.bytedance.topgo.utils.http.CookieJarImpl
import com.bytedance.topgo.utils.http.HttpHeaderInterceptor
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.HttpException
import unnamed.DeviceUtils
import unnamed.DpopSessionManager
import com.bytedance.topgo.utils.NetworkUtils

class ZtnaControlPlaneRequest : TopGoBaseRequest() {

    /**
     * Built at construction, so the client and timeouts are fixed for the life of this request
     * object.
     */
    private val api = createClient().let { client ->
        retrofit.newBuilder().client(client).build().create(ZtnaApi::class.java)
    }

    override fun getOnlineBaseUrl(): String = TopGoHost.getMainHost()

    override fun getTestBaseUrl(): String = TopGoHost.getMainHost()

    override fun getCookieJar(): CookieJarImpl =
        CookieJarImpl(true, true)

    override fun getConnectionPool(): ConnectionPool = ConnectionPool()

    override fun addInterceptors(): List<Interceptor> = listOf(
        HttpHeaderInterceptor(),
        BaseRequestInterceptor(),
        JwtTokenHeaderInterceptor()
    )

    override fun addNetworkInterceptors(): List<HttpSignInterceptor> =
        listOf(HttpSignInterceptor(false))

    suspend fun update(status: Int, kickTaskId: String? = null): ZtnaFetchResult<Any> {
        return try {
            val bean = ZtnaConnUpdateBean().apply {
                deviceId = DeviceUtils.getDeviceId(TopGoApplication.instance)
                // A blank internal IP falls back to the fallback source.
                internalIp = NetworkUtils.getInternalIpAddress()
                    .takeIf { it.isNotBlank() }
                    ?: NetworkUtils.getFallbackIpAddress()
                this.status = status
                // The kick task ID is sent only with status 0 and dropped otherwise.
                this.kickTaskId = if (status == 0) kickTaskId else null
            }
            api.updateZtnaConn(bean).toFetchResult()
        } catch (t: Exception) {
            // Coroutine cancellation uses this exception type, so it is rethrown to let the
            // calling coroutine stop instead of being reported as a network error.
            if (t is CancellationException) {
                throw t
            }
            when (t) {
                is DpopRequestException -> ZtnaFetchResult(code = 20210011)
                is HttpException -> {
                    val body = parseErrorBody(t)
                    // A missing, unparsable or zero-code error body becomes a network error built
                    // from the HTTP status, so 503 gives 21020503; otherwise the server's code,
                    // message and action are passed on.
                    if (body == null || body.code == 0) {
                        networkErrorFetchResult(t.code() + 21020000, "")
                    } else {
                        ZtnaFetchResult(
                            code = body.code,
                            message = body.message.orEmpty(),
                            action = body.action.orEmpty(),
                        )
                    }
                }
                else -> networkErrorFetchResult(21621004, "")
            }
        }
    }

    private fun createClient(): OkHttpClient {
        // Assumes the base call factory is an OkHttpClient; the cast throws otherwise.
        return DpopSessionManager.createZtnaClient(retrofit.callFactory() as OkHttpClient)
            .newBuilder()
            .connectTimeout(CONTROL_PLANE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(CONTROL_PLANE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(CONTROL_PLANE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    private fun parseErrorBody(exception: HttpException): BaseResponse<*>? {
        // Any read or parse failure yields null, and use closes the error body either way.
        return runCatching {
            exception.response()?.errorBody()?.use { body ->
                Gson().fromJson(
                    body.charStream(),
                    BaseResponse::class.java
                )
            }
        }.getOrNull()
    }

    private companion object {
        const val TAG = "ZtnaControlPlaneRequest"
        const val CONTROL_PLANE_TIMEOUT_SECONDS = 15L
    }
}
