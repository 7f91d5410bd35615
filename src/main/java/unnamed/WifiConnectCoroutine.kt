/*
 * Connects the device to a configured Wi-Fi network in two steps. If an SSID is currently
 * reported, it first disconnects on Dispatchers.IO, then does the rest on Dispatchers.Main. There
 * it looks for a saved configuration with the same SSID and removes it. If removal fails, it
 * re-enables that old network and watches supplicant state changes instead of building a new
 * configuration. Otherwise it stores a new ConnectState on the helper, then connects directly or
 * first launches a Wi-Fi enable coroutine. Errors are reported through helper.callback.
 */
package unnamed

import android.content.IntentFilter
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.bytedance.topgo.utils.wifi.WifiConnectionReceiver
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WifiConnectCoroutine(
    private val helper: WifiConnectHelper,
    private val ssid: String,
    private val identity: String,
    private val password: String,
    private val caCert: String,
    private val pfxCert: String,
    private val isTls: Boolean,
    private val trustedServerNames: List<String>?,
    private val certDomainName: String?,
    private val isHiddenSsid: Boolean,
    private val trustedRootCaNames: List<String>?,
    private val anonymousIdentity: String?
) {

    /**
     * The disconnect result decides everything that follows, so the IO step must finish before the
     * Main block starts.
     */
    suspend fun connect() {
        // Starts as true so that when no SSID is currently reported the disconnect is skipped and
        // setup still proceeds.
        val disconnectSuccess = Ref.BooleanRef().apply { element = true }
        if (!TextUtils.isEmpty(helper.getCurrentSsid())) {
            disconnectSuccess.element = withContext(Dispatchers.IO) {
                SdkUtils.logInfo("WifiUtils", "start disconnect")
                helper.wifiManager.disconnect()
            }
            SdkUtils.logInfo("WifiUtils", " disconnect result = ${disconnectSuccess.element}")
        }

        withContext(Dispatchers.Main) {
            if (disconnectSuccess.element) {
                // Remove an old configuration with the same SSID; if that fails, re-enable it
                val configuredNetworks: MutableList<WifiConfiguration>? = helper.wifiManager.configuredNetworks
                // -1 means no matching saved configuration; if several match, forEach leaves the
                // last one's networkId.
                var networkId = -1
                configuredNetworks?.forEach { wifiConfig ->
                    val configSsid = wifiConfig.SSID
                    // Both the saved SSID and the requested one go through
                    // WifiSsidUtils.convertToQuotedString before comparing, so the comparison is
                    // on normalized forms.
                    if (configSsid != null &&
                        ByteUtils.convertToQuotedString(configSsid) == ByteUtils.convertToQuotedString(ssid)
                    ) {
                        networkId = wifiConfig.networkId
                    }
                }
                SdkUtils.logInfo("WifiUtils", "already exist networkID = $networkId")
                if (networkId != -1) {
                    val removeSuccess = helper.wifiManager.removeNetwork(networkId)
                    // When removeNetwork returns false, the old network is re-enabled in place of
                    // adding a new configuration.
                    if (!removeSuccess) {
                        SdkUtils.logInfo("WifiUtils", "removeNetwork = false")
                        val enableSuccess = helper.wifiManager.enableNetwork(networkId, true)
                        SdkUtils.bracketTag("WifiUtils")
                        if (enableSuccess) {
                            // The runnable is posted on helper.handler and runs 20000 ms later
                            // with this ssid and 0.
                            helper.mHandler.postDelayed(
                                WIFIConnectionRunnable(helper, ssid, 0),
                                20000L
                            )
                            // Null when the helper has no fallbackConnectionReceiver, and then
                            // nothing is registered.
                            val receiver: WifiConnectionReceiver? = helper.fallbackConnectionReceiver?.apply {
                                this.ssid = this@WifiConnectCoroutine.ssid
                                cm = helper.connectivityManager
                            }
                            val filter = IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                            if (receiver != null) {
                                try {
                                    // Registration exceptions are swallowed, so the flow ends
                                    // normally either way.
                                    helper.mContext.registerReceiver(receiver, filter)
                                } catch (ignored: Exception) {
                                }
                            }
                        } else {
                            helper.callback?.onConnectError(WifiPeapConnErr.ERR_OLD_CONFIG_EXIST)
                        }
                        // Leaves only the Main block, so in this fallback path no ConnectState is
                        // created or stored.
                        return@withContext
                    }
                }
                val connectState = ConnectState(
                    isTls, helper, ssid, identity, password, caCert,
                    pfxCert, certDomainName, isHiddenSsid, trustedServerNames,
                    trustedRootCaNames, anonymousIdentity
                )
                // Set before the Wi-Fi check, so pendingConnect holds this state in both the
                // direct and the enable-first branch.
                helper.pendingConnect = connectState
                if (helper.wifiManager.isWifiEnabled) {
                    connectState.connect(true)
                } else {
                    // With Wi-Fi off, WifiEnableLambda is launched in helper.scope instead of
                    // calling connect(true).
                    helper.mExternalScope.launch(
                        block = WifiEnableLambda(helper, null) as suspend CoroutineScope.() -> Unit
                    )
                }
            } else {
                // Reached only when wifiManager.disconnect() returned false.
                helper.callback?.onConnectError(WifiPeapConnErr.ERR_ENABLE_WIFI)
            }
        }
    }

}
