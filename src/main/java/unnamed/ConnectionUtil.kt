/*
 * Connection set-up of the log sender: timeouts and no caches.
 */
package unnamed

import java.net.HttpURLConnection

object ConnectionUtil {
    @JvmStatic
    fun prepare(connection: HttpURLConnection?) {
        connection ?: return
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.useCaches = false
    }
}
