/*
 * Checks every few seconds whether the device shares its connection as a Wi-Fi hotspot, and tells
 * the listener once when it starts to (the VPN is then taken down where the company forbids it).
 */
package unnamed

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import com.bytedance.topgo.TopGoApplication
import java.net.NetworkInterface
import java.util.Collections

fun interface HotspotListener {
    fun onHotspotDetected()
}

class HotspotScheduler(
    private val tag: String,
    private val listener: HotspotListener,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var reported = false

    private val check = object : Runnable {
        override fun run() {
            if (!running) return
            if (isHotspotOn()) {
                if (!reported) {
                    reported = true
                    SdkUtils.logInfo(tag, "hotspot detected")
                    listener.onHotspotDetected()
                }
            } else {
                reported = false
            }
            if (running) handler.postDelayed(this, INTERVAL_MS)
        }
    }

    fun start() {
        if (running) return
        running = true
        handler.post(check)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(check)
    }

    private fun isHotspotOn(): Boolean {
        val wifi = TopGoApplication.instance.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val apEnabled = runCatching {
            wifi?.javaClass?.getMethod("isWifiApEnabled")?.invoke(wifi) as? Boolean
        }.getOrNull()
        if (apEnabled != null) return apEnabled
        return runCatching {
            Collections.list(NetworkInterface.getNetworkInterfaces()).any { nif ->
                nif.isUp && AP_INTERFACE.matches(nif.name)
            }
        }.getOrDefault(false)
    }

    private companion object {
        const val INTERVAL_MS = 10_000L
        val AP_INTERFACE = Regex("^(ap|swlan|softap)\\d+$")
    }
}
