/*
 * The app's push set-up: pushInitHandler registers the device with the push service once, when
 * the server's SDK config allows system push (MainActivity, sign-in screen). The token comes back
 * to CrashRecordHolder's push callback, which hands it on as a sticky PushTokenEvent
 * (DeviceTokenTask) for MainActivity to report to the server.
 */
package unnamed

import android.content.Context
import com.umeng.message.PushAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PushModule {
    @JvmField
    val pushInitHandler = PushInitHandler()

    class PushInitHandler {
        @Volatile
        var initialized = false

        suspend fun initPush(context: Context) {
            withContext(Dispatchers.IO) {
                PushAgent.getInstance(context).register(CrashRecordHolder())
            }
        }
    }
}
