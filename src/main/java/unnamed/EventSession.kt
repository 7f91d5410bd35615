/*
 * One event-log session: its config (app id and the header sent with each event batch) and the
 * handler its messages run on.
 */
package unnamed

import android.os.Handler
import org.json.JSONObject

class EventSession(val config: Config, val handler: Handler) {
    class Config(private val appId: String, private val header: JSONObject) {
        fun appId(): String = appId

        fun header(): JSONObject = header
    }
}
