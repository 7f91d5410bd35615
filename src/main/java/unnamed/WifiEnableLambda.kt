/*
 * Tries to turn Wi-Fi on with the manager call on the IO dispatcher, then switches to the main
 * thread. If the call succeeds, it registers the state-change receiver to wait for the radio; if
 * it fails, the pending connect callback receives false.
 */
package unnamed

import android.content.IntentFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun WifiConnectHelper.enableWifi() {
        val isEnabled =
            withContext(Dispatchers.IO) { wifiManager.setWifiEnabled(true) }

        withContext(Dispatchers.Main) {
            if (isEnabled) {
                val filter = IntentFilter("android.net.wifi.WIFI_STATE_CHANGED")
                // If no receiver is set, nothing is registered and the helper gets no state-change
                // event.
                this@enableWifi.wifiStateReceiver?.let {
                    try {
                        mContext.registerReceiver(it, filter)
                    } catch (e: Exception) {
                        // Registration failures are ignored.
                    }
                }
            } else {
                this@enableWifi.pendingConnect?.onResult(false)
                SdkUtils.logInfo("WifiUtils", "COULDN'T ENABLE WIFI")
            }
        }
    }

/** The Wi-Fi enable step as a coroutine body (WifiConnectCoroutine launches it in the helper's scope). */
class WifiEnableLambda(private val helper: WifiConnectHelper, private val unused: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = helper.enableWifi()
}
