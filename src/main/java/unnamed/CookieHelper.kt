/*
 * Builds the cookie of a token the app keeps in its cookie store (AppConfig.getCookieKv(), name ->
 * value), for the online host, so the request interceptors can send and keep it like a cookie the
 * server set.
 */
package unnamed

import com.bytedance.topgo.network.TopGoHost
import okhttp3.Cookie

object CookieHelper {
    /** The cookie name=value on the online domain; null when there is no value or no host yet. */
    @JvmStatic
    fun createCookie(name: String, value: String?): Cookie? {
        val domain = TopGoHost.getOnlineDomain()
        if (value.isNullOrEmpty() || domain.isNullOrEmpty()) {
            return null
        }
        return Cookie.Builder().domain(domain).name(name).value(value).build()
    }
}
