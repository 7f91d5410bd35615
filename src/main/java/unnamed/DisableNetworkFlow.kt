/*
 * Disables a Wi-Fi network off the main thread, then reports the result back on the main thread.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DisableNetworkFlow(
    private val wifiConnectHelper: WifiConnectHelper,
    private val networkId: Ref.IntRef,
    private val listener: WifiConnectListener?,
) {
    suspend fun run() {
        val success = withContext(Dispatchers.IO) {
            DisableNetworkAction(wifiConnectHelper, networkId).invoke()
        }
        // Switching back to Main keeps the listener callback on the main thread.
        withContext(Dispatchers.Main) {
            NotifyListenerAction(success, listener).invoke()
        }
    }
}
