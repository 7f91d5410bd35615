/*
 * The device security check: runs each enabled check of the tenant's configs (SecurityConfig key
 * and the risk level a failure counts as) on this device. check() fills items (shown to the user)
 * and reportItems (sent to the server): one SecurityCheckItemBean per check that ran, result 0
 * when it passed and the config's level when it found the risk. Keys this app has no check for are
 * skipped. score starts at 100 and loses 5, 10 or 20 per low, medium or high risk found; level is
 * the highest risk found (0 none).
 *
 * Checks: root (an su binary, or a test-keys build), certificate (a user-installed CA), wifi (the
 * Wi-Fi in use is open), wifi_wep (it uses WEP), network / wifi_proxy (a proxy is set), password
 * (no PIN, pattern or password), lock_image (no screen lock), debug_off (developer options on),
 * debug_on (USB debugging on).
 */
package unnamed

import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import com.bytedance.topgo.bean.SecurityCheckItemBean
import com.bytedance.topgo.bean.SecurityConfig
import com.volcengine.corplink.R
import java.io.File
import java.security.KeyStore

class SecurityChecker(private val application: Application, private val configs: List<SecurityConfig>) {
    val items: MutableList<SecurityCheckItemBean> = ArrayList()
    val reportItems: MutableList<SecurityCheckItemBean> = ArrayList()
    var score = 100
        private set
    var level = 0
        private set

    fun check() {
        items.clear()
        reportItems.clear()
        score = 100
        level = 0
        for (config in configs) {
            if (!config.enable) continue
            val risk = runCheck(config.key) ?: continue
            val result = if (risk) config.level else 0
            items.add(item(config.key, result))
            reportItems.add(item(config.key, result))
            if (result > 0) {
                score -= when (result) {
                    1 -> 5
                    2 -> 10
                    else -> 20
                }
                level = maxOf(level, result)
            }
        }
        score = maxOf(score, 0)
    }

    /** What a risk level means for the user. */
    fun describe(level: Int): String = application.getString(
        when {
            level <= 0 -> R.string.security_level_safe
            level == 1 -> R.string.security_level_low
            level == 2 -> R.string.security_level_medium
            else -> R.string.security_level_high
        }
    )

    private fun item(id: String, result: Int) = SecurityCheckItemBean().also {
        it.id = id
        it.result = result
    }

    /** Whether the risk is there; null for a key this app has no check for. */
    private fun runCheck(key: String?): Boolean? = when (key) {
        "root" -> isRooted()
        "certificate" -> hasUserCaCertificate()
        "wifi" -> wifiSecurity() == WIFI_OPEN
        "wifi_wep" -> wifiSecurity() == WIFI_WEP
        "network", "wifi_proxy" -> !System.getProperty("http.proxyHost").isNullOrEmpty()
        "password" -> !keyguard().isDeviceSecure
        "lock_image" -> !keyguard().isKeyguardSecure
        "debug_off" -> globalSetting(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED) == 1
        "debug_on" -> usbStatus(application) == 1
        else -> null
    }

    private fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }

    private fun hasUserCaCertificate(): Boolean =
        try {
            val store = KeyStore.getInstance("AndroidCAStore")
            store.load(null, null)
            store.aliases().toList().any { it.startsWith("user:") }
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "failed to read the CA store", e)
            false
        }

    /** The security of the Wi-Fi in use: WIFI_OPEN, WIFI_WEP, another type, or null when none. */
    private fun wifiSecurity(): Int? {
        val connectivity = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return null
        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val info = capabilities.transportInfo as? WifiInfo ?: return null
            return when (info.currentSecurityType) {
                WifiInfo.SECURITY_TYPE_OPEN -> WIFI_OPEN
                WifiInfo.SECURITY_TYPE_WEP -> WIFI_WEP
                else -> info.currentSecurityType
            }
        }
        @Suppress("DEPRECATION")
        val wifi = application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION")
        val bssid = wifi.connectionInfo?.bssid ?: return null
        val capabilitiesText = wifi.scanResults.firstOrNull { it.BSSID == bssid }?.capabilities ?: return null
        return when {
            capabilitiesText.contains("WEP") -> WIFI_WEP
            capabilitiesText.contains("PSK") || capabilitiesText.contains("EAP") || capabilitiesText.contains("SAE") -> WIFI_OTHER
            else -> WIFI_OPEN
        }
    }

    private fun keyguard() = application.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

    private fun globalSetting(name: String): Int =
        Settings.Global.getInt(application.contentResolver, name, 0)

    companion object {
        private const val TAG = "SecurityChecker"
        private const val WIFI_OPEN = 0
        private const val WIFI_WEP = 1
        private const val WIFI_OTHER = 100
        private val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/bin/failsafe/su"
        )
    }
}
