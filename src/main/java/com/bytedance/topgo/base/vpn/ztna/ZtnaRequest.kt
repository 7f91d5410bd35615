/*
 * Builds the Retrofit client for the ZTNA API as a lazily created singleton whose DNS and socket
 * factory follow a shared route controller. Under the PHYSICAL_NETWORK route, lookups and sockets
 * use the physical-network classes; otherwise the system resolver applies. The route-switching
 * functions clear the cached instance, so the next getInstance builds a new client. All instances
 * share one connection pool, and calls to two paths go through a DPoP client derived from the base
 * one.
 */
package com.bytedance.topgo.base.vpn.ztna

import android.net.VpnService
import com.bytedance.topgo.base.vpn.ProtectedSSLSocketFactory
import com.bytedance.topgo.base.vpn.ProtectedSocketFactory
import com.bytedance.topgo.base.vpn.ztna.net.PhysicalNetworkDns
import com.bytedance.topgo.base.vpn.ztna.net.PhysicalNetworkProvider
import com.bytedance.topgo.base.vpn.ztna.net.PhysicalNetworkSocketFactory
import com.bytedance.topgo.network.TopGoBaseRequest
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.network.interceptor.BaseRequestInterceptor
import com.bytedance.topgo.network.interceptor.HttpSignInterceptor
import com.bytedance.topgo.network.interceptor.JwtTokenHeaderInterceptor
import com.bytedance.topgo.network.interceptor.SignFailedRetry4VpnInterceptor
import com.bytedance.topgo.source.ZtnaApi
import com.bytedance.topgo.utils.http.CookieJarImpl
import com.bytedance.topgo.utils.http.HttpHeaderInterceptor
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.ConnectionPool
import okhttp3.CookieJar
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import unnamed.DpopSessionManager
import unnamed.SdkUtils

class ZtnaRequest private constructor() : TopGoBaseRequest() {
    /**
     * OkHttp runs application interceptors in list order with the first outermost, so reordering
     * changes what each later one sees.
     */
    override fun addInterceptors(): List<Interceptor> = buildList {
        add(HttpHeaderInterceptor())
        add(BaseRequestInterceptor())
        add(JwtTokenHeaderInterceptor())
        add(SignFailedRetry4VpnInterceptor())
    }

    override fun addNetworkInterceptors(): List<Interceptor> {
        // As a network interceptor, signing runs once for each request actually sent, after all
        // application interceptors.
        return listOf(HttpSignInterceptor())
    }

    override fun getConnectionPool(): ConnectionPool {
        // Every instance returns the same companion pool, so idle connections can outlive a
        // cleared instance.
        return ztnaConnectionPool
    }
    override fun getCookieJar(): CookieJar{
        return CookieJarImpl(true,true)
    }

    override fun getOnlineBaseUrl(): String {
        return TopGoHost.getMainHost()
    }

    override fun getTestBaseUrl(): String {
        return TopGoHost.getMainHost()
    }

    override fun getDns(): Dns {
        if (routeController.current() != ZtnaRequestRoute.PHYSICAL_NETWORK) {
            return Dns.SYSTEM
        }
        return PhysicalNetworkDns()
    }
    override fun getSSLSocketFactory(): ProtectedSSLSocketFactory? {
        return super.getSSLSocketFactory()
    }
    override fun getSocketFactory(): ProtectedSocketFactory? {
        if (routeController.current() != ZtnaRequestRoute.PHYSICAL_NETWORK) {
            return null
        }
        return PhysicalNetworkSocketFactory()
    }
    override fun getHostnameVerifier(): HostnameVerifier {
        return HostnameVerifier { hostname, session ->
            verifyHostname(hostname, session)
        }
    }
    init {
        val baseCallFactory = this.retrofit.callFactory()
        // The cast throws ClassCastException if the base call factory is not an OkHttpClient.
        val baseOkClient = baseCallFactory as OkHttpClient
        val dpopOkHttpClient = DpopSessionManager.createZtnaClient(baseOkClient)
        // Requests to DPoP-protected paths go through the DPoP client, the rest through the base client
        this.retrofit = this.retrofit.newBuilder()
            .callFactory(okhttp3.Call.Factory { request ->
                val path = request.url.encodedPath
                // Matching uses the exact encoded path, which excludes the query. For example,
                // "/api/network/v1/ztna/conn/update?x=1" goes to the DPoP client, but
                // "/api/network/v1/ztna/conn/update/" goes to the base client.
                if (path in DPOP_PATHS) {
                    dpopOkHttpClient.newCall(request)
                } else {
                    baseOkClient.newCall(request)
                }
            })
            .build()
    }

    fun getService(): ZtnaApi {
        return this.createService(ZtnaApi::class.java) as ZtnaApi
    }
    companion object {
        private const val TAG = "ZtnaRequest"
        private val DPOP_PATHS = setOf(
            "/api/network/v1/ztna/cluster/list",
            "/api/network/v1/ztna/conn/update"
        )
        @Volatile
        private var instance: ZtnaRequest? = null
        private val ztnaConnectionPool: ConnectionPool = ConnectionPool()

        /**
         * The pool must be initialized first, because the controller takes its evictAll reference
         * at construction.
         */
        private val routeController = ZtnaRequestRouteController(ztnaConnectionPool::evictAll)

        init {
            // This is registered once, on companion initialization, and logs only when the
            // controller returns true.
            PhysicalNetworkProvider.setNetworkChangedListener {
                if (routeController.onPhysicalNetworkChanged()) {
                    SdkUtils.logInfo(TAG, " (ztna) [+] physical network changed, ZtnaRequest connection pool evicted")
                }
            }
        }

        fun getInstance(): ZtnaRequest {
            // The volatile read skips the lock once an instance exists.
            return instance ?: synchronized(this) {
                instance ?: ZtnaRequest().also { instance = it }
            }
        }

        fun init(vpnService: VpnService) {
            routeController.useSystemDefault()
            instance = null
            SdkUtils.logInfo(TAG, " (ztna) [+] ZtnaRequest reset for system default network")
        }

        // Verifies the session against the requested hostname; for the main host the main domain is also accepted
        private fun verifyHostname(hostname: String, session: SSLSession): Boolean {
            // For example, when the hostname equals the main host's host (case ignored) and the
            // certificate fails the default check but matches the main domain, the result is true.
            // If the main host URL does not parse, only the default check counts. An exception
            // returns result as it stands, which is false if the exception came before assignment.
            var result = false
            return try {
                val baseDomain = TopGoHost.getMainDomain()
                val verifier = HttpsURLConnection.getDefaultHostnameVerifier()
                val mainHostName = TopGoHost.getMainHost().toHttpUrlOrNull()?.host
                result = verifier.verify(hostname, session) ||
                    (mainHostName != null && hostname.equals(mainHostName, ignoreCase = true) &&
                        verifier.verify(baseDomain, session))
                SdkUtils.logInfo(TAG, " (ztna) hostnameVerifier verify=$result hostname=$hostname domain=$baseDomain")
                result
            } catch (e: Exception) {
                SdkUtils.logError(TAG, " (ztna) hostnameVerifier verify error", e)
                result
            }
        }

        fun usePhysicalNetwork() {
            routeController.usePhysicalNetwork()
            // Clearing the instance makes the next getInstance construct a new ZtnaRequest instead
            // of reusing one built under the old route.
            instance = null
            SdkUtils.logInfo(TAG, " (ztna) [+] ZtnaRequest switch to physical network")
        }

        fun useSystemDefaultNetwork() {
            routeController.useSystemDefault()
            instance = null
        }
    }
}
