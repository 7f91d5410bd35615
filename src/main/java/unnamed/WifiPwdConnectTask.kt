/*
 * Connects to a PEAP Wi-Fi network that uses a password by building a WPA2-Enterprise
 * configuration and handing it to the system "add networks" settings screen as a single network
 * suggestion. The configuration is built off the main thread and the settings screen is opened on
 * the main thread, in that order. The CA trust comes from one of three places, in this order of
 * preference: a single stored certificate, a server-supplied CA list, or the system CA store. The
 * fragment supplies the `wifiUtils` precondition, the error handler and the activity launch.
 */
package unnamed

import android.content.Intent
import android.net.wifi.WifiEnterpriseConfig
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr

import java.security.cert.Certificate
import java.security.cert.X509Certificate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray

/**
 * Builds a PEAP enterprise configuration on the IO dispatcher, then asks the system
 * settings on the main thread to add it as a network suggestion.
 */
class WifiPwdConnectTask(
    private val fragment: EmployeeWifiPwdFragment,
    private val password: String,
    private val ssid: String,
    private val identity: String,
    private val trustedServerNames: List<String>?,
    private val anonymousIdentity: String?,
    private val isHidden: Boolean
) {

    /**
     * Exceptions thrown while building the configuration, such as a failed `checkNotNull`, are not
     * caught here and reach the caller. Failures while opening settings are reported through the
     * fragment's result handler instead.
     */
    suspend operator fun invoke() {
        val enterpriseConfig = withContext(Dispatchers.IO) { buildEnterpriseConfig() }
        if (enterpriseConfig == null) {
            fragment.resultHandler.onError(WifiPeapConnErr.ERR_COULD_NOT_CONNECT)
            return
        }
        withContext(Dispatchers.Main) { openAddNetworkSettings(enterpriseConfig) }
    }

    private fun buildEnterpriseConfig(): WifiEnterpriseConfig? {
        // Throws IllegalStateException when the fragment has no `wifiUtils`, so no configuration
        // is built and settings are never opened.
        checkNotNull(fragment.wifiConnector)
        SdkUtils.logInfo("WifiUtils", "buildPEAPEnterpriseConfig ssid=$ssid identity=$identity")
        val config = WifiEnterpriseConfig()
        config.setEapMethod(WifiEnterpriseConfig.Eap.PEAP)
        config.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2)
        config.setAnonymousIdentity(anonymousIdentity)
        config.setIdentity(identity)
        config.setPassword(password)
        AppConfig.getInstance()
        val certString = AppConfig.getString("self_signed_cert")
        SdkUtils.logInfo("WifiUtils", "certString :$certString")
        // A non-empty stored certificate takes over completely, and the server and system CA lists
        // are not consulted. If parsing it returns null or throws, for example because the cast to
        // X509Certificate fails, the error is logged, no configuration is built and the attempt
        // fails with ERR_COULD_NOT_CONNECT.
        if (!TextUtils.isEmpty(certString)) {
            try {
                val certificate: Certificate? = HttpsClientUtil.getCertFromString(certString)
                if (certificate != null) {
                    config.setCaCertificate(certificate as X509Certificate)
                } else {
                    throw IllegalStateException("stored certificate could not be parsed")
                }
            } catch (e: Exception) {
                SdkUtils.logError("WifiUtils", "set certificate error:", e)
                return null
            }
        } else {
            try {
                val caCertificates: MutableList<X509Certificate>
                // On API level 34 or later, a non-empty server CA JSON array is preferred over the
                // system store. On older levels the system store is always used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val serverCaJson = WifiConnectHelper.readAssetsJson(TopGoApplication.getInstance())
                    if (!TextUtils.isEmpty(serverCaJson)) {
                        caCertificates = WifiConnectHelper.filterCaCertificates(JSONArray(serverCaJson))
                    } else {
                        caCertificates = WifiConnectHelper.loadSystemCaCertificates()
                        // Keep only the first 100 system certificates.
                        if (caCertificates.size >= 100) {
                            // With 150 system certificates, `subList(100, 150).clear()` removes
                            // the last 50 in place. With exactly 100, the sublist is empty and
                            // nothing is removed.
                            caCertificates.subList(100, caCertificates.size).clear()
                        }
                    }
                } else {
                    caCertificates = WifiConnectHelper.loadSystemCaCertificates()
                }
                SdkUtils.logInfo("WifiUtils", "systemCacerts size :" + caCertificates.size)
                config.setCaCertificates(caCertificates.toTypedArray())
            } catch (e: Exception) {
                // If this fallback finds an empty JSON string or fails too, the configuration
                // keeps no CA certificates.
                SdkUtils.logError("WifiUtils", "set server ca or system certificate error:", e)
                // Fall back to the server CA list alone.
                try {
                    val serverCaJson = WifiConnectHelper.readAssetsJson(TopGoApplication.getInstance())
                    if (!TextUtils.isEmpty(serverCaJson)) {
                        config.setCaCertificates(
                            WifiConnectHelper.filterCaCertificates(JSONArray(serverCaJson)).toTypedArray()
                        )
                    }
                } catch (e1: Exception) {
                    SdkUtils.logError("WifiUtils", "set server ca or system certificate error 222:", e1)
                }
            }
        }
        if (trustedServerNames != null) {
            // For example, ["a.example", "b.example"] becomes "a.example;b.example". An empty list
            // sets an empty string, and null leaves the domain suffix match unset.
            val domains = trustedServerNames.joinToString(";")
            config.setDomainSuffixMatch(domains)
            SdkUtils.logInfo("WifiUtils", "buildPEAPEnterpriseConfig domains=$domains")
        }
        return config
    }

    /**
     * Any Throwable, including one from `checkAvailable` or the suggestion builder, is turned into
     * ERR_COULD_NOT_CONNECT on the fragment's result handler. No exception reaches the caller.
     */
    private fun openAddNetworkSettings(enterpriseConfig: WifiEnterpriseConfig) {
        try {
            WifiSuggestionSupport.checkAvailable()
            val suggestion = (
                WifiNetworkSuggestion.Builder().setSsid(ssid).setIsHiddenSsid(isHidden)
            ).setWpa2EnterpriseConfig(enterpriseConfig).build()
            val suggestions = ArrayList<WifiNetworkSuggestion>()
            suggestions.add(suggestion)
            val bundle = Bundle()
            // This is the key of Settings.EXTRA_WIFI_NETWORK_LIST, and the intent action below is
            // Settings.ACTION_WIFI_ADD_NETWORKS. Settings reads the suggestion list from this
            // extra.
            bundle.putParcelableArrayList("android.provider.extra.WIFI_NETWORK_LIST", suggestions)
            val intent = Intent("android.settings.WIFI_ADD_NETWORKS")
            intent.putExtras(bundle)
            // The user's choice comes back to the fragment's activity result under request code
            // 1002.
            fragment.startActivityForResult(intent, 1002)
        } catch (e: Throwable) {
            fragment.resultHandler.onError(WifiPeapConnErr.ERR_COULD_NOT_CONNECT)
            SdkUtils.logError("EmployeeWifiCertFragment", "wifi pwd connect start add network setting error", e)
        }
    }
}
