/*
 * The system HTTP proxy: Android puts the proxy of the current network (or the global one) into
 * the http.proxyHost/http.proxyPort properties of every app process.
 */
package unnamed

object ProxyDetector {
    /** host:port of the system proxy, or null when there is none. */
    @JvmStatic
    fun currentProxy(): String? {
        for (scheme in arrayOf("https", "http")) {
            val host = System.getProperty("$scheme.proxyHost")
            if (!host.isNullOrBlank()) {
                val port = System.getProperty("$scheme.proxyPort")
                return if (port.isNullOrBlank()) host else "$host:$port"
            }
        }
        return null
    }

    /** True while a system proxy is set: traffic may bypass the secure tunnel. */
    @JvmStatic
    fun isProxyEnabled(): Boolean = currentProxy() != null
}
