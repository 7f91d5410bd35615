/*
 * The app's client for its company server: one TopGoBaseRequest (OkHttp + Retrofit with the app's
 * interceptors and cookie jar) on the host the user activated (TopGoHost online host; before
 * activation, the service gateway: the "gateway_host" setting, else host_topgo). Services made by
 * createService follow the host: each call goes to the Retrofit of the current host, which is
 * rebuilt when the activated or backup host changes. Also reached as NetworkClient,
 * RetrofitManager, ApiFactory, NetworkFactory and ServiceFactory.createService in the callers.
 */
package unnamed

import com.bytedance.topgo.network.TopGoBaseRequest
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.network.interceptor.BaseRequestInterceptor
import com.bytedance.topgo.network.interceptor.HttpSignInterceptor
import com.bytedance.topgo.network.interceptor.JwtTokenHeaderInterceptor
import com.bytedance.topgo.network.interceptor.SignFailedRetryInterceptor
import com.bytedance.topgo.network.interceptor.UpdateServerTimeInterceptor
import com.bytedance.topgo.utils.http.CookieJarImpl
import com.bytedance.topgo.utils.http.HttpHeaderInterceptor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import okhttp3.CookieJar
import okhttp3.Interceptor
import retrofit2.Retrofit

object ApiClient {
    @JvmField
    val instance: ApiClient = this

    private var request: ServerRequest? = null
    private var requestHost: String? = null
    private val services = HashMap<Class<*>, Any>()

    /** The Retrofit of the current host; a service made from it stays on that host. */
    @JvmStatic
    val retrofit: Retrofit
        get() = current().retrofitInstance()

    @JvmStatic
    fun <T> createService(service: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) {
                when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "ApiClient service ${service.name}"
                }
            } else {
                try {
                    method.invoke(serviceOf(service), *(args ?: emptyArray()))
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            }
        } as T
    }

    /** Closes the company-server client's idle pooled connections; the next requests open new ones. */
    fun evictAllConnections() {
        (request?.retrofitInstance()?.callFactory() as? okhttp3.OkHttpClient)?.connectionPool?.evictAll()
    }

    /** MFA service, as NetworkFactory.getMfaService() callers ask for it. */
    @JvmStatic
    fun getMfaService(): MfaApi = createService(MfaApi::class.java)

    @Synchronized
    private fun serviceOf(service: Class<*>): Any {
        val current = current()
        return services.getOrPut(service) { current.createService(service) }!!
    }

    @Synchronized
    private fun current(): ServerRequest {
        val host = baseHost()
        val existing = request
        if (existing != null && requestHost == host) {
            return existing
        }
        services.clear()
        requestHost = host
        return ServerRequest().also { request = it }
    }

    /**
     * The activated host; before activation the service gateway that resolves activation codes:
     * the "gateway_host" setting when one is stored (a test or a stand-in run points it at this
     * machine), else TopGoHost.host_topgo.
     */
    private fun baseHost(): String {
        val online = TopGoHost.getOnlineHost()
        if (!online.isNullOrEmpty()) {
            return online
        }
        val gateway = AppConfig.getString("gateway_host")
        return if (gateway.isNullOrEmpty()) TopGoHost.host_topgo else gateway
    }

    /** The request set-up of the company server: headers, common parameters, tokens, signing. */
    private class ServerRequest : TopGoBaseRequest() {
        override fun getOnlineBaseUrl(): String = baseHost()

        override fun getTestBaseUrl(): String = baseHost()

        override fun addInterceptors(): List<Interceptor> = listOf(
            HttpHeaderInterceptor(),
            BaseRequestInterceptor(),
            JwtTokenHeaderInterceptor(),
            SignFailedRetryInterceptor(),
            UpdateServerTimeInterceptor(),
        )

        // Request signing (the "Sign" header, HMAC keyed from the activation code and device id).
        override fun addNetworkInterceptors(): List<Interceptor> = listOf(HttpSignInterceptor())

        override fun getCookieJar(): CookieJar = CookieJarImpl(true, true)

        fun retrofitInstance(): Retrofit = retrofit
    }
}
