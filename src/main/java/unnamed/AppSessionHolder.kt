/*
 * Holds the app's network session with the company server. ClearSessionAction clears it after the
 * disaster check switched to the other domain: the pooled connections to the old host are closed,
 * so the reload that SessionClearedEvent starts talks to the new host only.
 */
package unnamed

class AppSessionHolder private constructor() {
    val session = NetworkSession()

    class NetworkSession {
        fun clear() {
            ApiClient.evictAllConnections()
        }
    }

    companion object {
        @JvmStatic
        val instance = AppSessionHolder()
    }
}
