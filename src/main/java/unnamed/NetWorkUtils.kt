/*
 * Cookies the app sets itself for its company server (for example the ZTNA token it keeps in the
 * persistent cookie store): a cookie for the activated host, path "/".
 */
package unnamed

import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object NetWorkUtils {
    /** Null when there is no value or no activated host to set it for. */
    @JvmStatic
    fun buildCookie(name: String, value: String?): Cookie? {
        if (value.isNullOrEmpty()) return null
        val host = AppConfig.getString("activate_host", "").orEmpty().toHttpUrlOrNull()?.host ?: return null
        return Cookie.Builder().name(name).value(value).domain(host).path("/").build()
    }
}
