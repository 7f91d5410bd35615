/*
 * The client of the CAS server (MiCasViewModel.api): the app's request set-up (headers, cookies)
 * on the "cas_host" setting, else on the company server's online host.
 */
package unnamed

import com.bytedance.topgo.network.TopGoBaseRequest
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.utils.http.CookieJarImpl
import com.bytedance.topgo.utils.http.HttpHeaderInterceptor
import okhttp3.CookieJar
import okhttp3.Interceptor

object MiCasServiceFactory {
    @JvmField
    val instance: MiCasServiceFactory = this

    private var request: CasRequest? = null

    @Synchronized
    fun <T> createService(service: Class<T>): T {
        val current = request?.takeIf { it.host == host() } ?: CasRequest(host()).also { request = it }
        return current.createService(service)
    }

    private fun host(): String {
        val cas = AppConfig.getString("cas_host")
        return if (cas.isNullOrEmpty()) TopGoHost.getOnlineHost() ?: "" else cas
    }

    private class CasRequest(val host: String) : TopGoBaseRequest() {
        // asked while the base class is built, before host is set
        override fun getOnlineBaseUrl(): String = host()

        override fun getTestBaseUrl(): String = host()

        override fun addInterceptors(): List<Interceptor> = listOf(HttpHeaderInterceptor())

        override fun addNetworkInterceptors(): List<Interceptor> = emptyList()

        override fun getCookieJar(): CookieJar = CookieJarImpl(true, true)
    }
}
