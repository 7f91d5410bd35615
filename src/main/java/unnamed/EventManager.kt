/*
 * The event log's sessions, one per app id (TopGoUtils.sendEventWithCookie hands a refused cookie
 * back to the active session's handler as message 15). sdkCode is the log SDK version sent with
 * requests.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

object EventManager {
    const val sdkCode = 400

    private val entries = ConcurrentHashMap<String, Entry>()

    /** The session currently active for one app id (null while none runs). */
    class Entry {
        @Volatile
        var session: EventSession? = null
    }

    @JvmStatic
    fun forAppId(appId: String?): Entry = entries.getOrPut(appId ?: "") { Entry() }
}
