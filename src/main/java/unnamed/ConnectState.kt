/*
 * A connect request WifiConnectHelper parks while Wi-Fi is off, replayed once it is on. Made by
 * WifiConnectCoroutine (second constructor) it also carries its helper and runs itself: connect /
 * onResult(true) joins the network through the helper, onResult(false) (Wi-Fi could not be turned
 * on) reports ERR_ENABLE_WIFI to the helper's callback.
 */
package unnamed

import com.bytedance.topgo.utils.wifi.WifiPeapConnErr

class ConnectState(
    val certDomainName: String?,
    val ssid: String,
    val identity: String,
    val anonymousIdentity: String?,
    val password: String,
    val caCert: String,
    val pfxCert: String,
    val autoConnect: Boolean,
    val trustedServerNames: List<String?>?,
    val trustedRootCaNames: List<String?>?,
    val isHiddenSsid: Boolean,
) {
    var helper: WifiConnectHelper? = null

    constructor(
        autoConnect: Boolean, helper: WifiConnectHelper, ssid: String, identity: String, password: String,
        caCert: String, pfxCert: String, certDomainName: String?, isHiddenSsid: Boolean,
        trustedServerNames: List<String?>?, trustedRootCaNames: List<String?>?, anonymousIdentity: String?
    ) : this(
        certDomainName, ssid, identity, anonymousIdentity, password, caCert, pfxCert, autoConnect,
        trustedServerNames, trustedRootCaNames, isHiddenSsid
    ) {
        this.helper = helper
    }

    fun connect(wifiEnabled: Boolean) = onResult(wifiEnabled)

    fun onResult(wifiEnabled: Boolean) {
        val helper = helper ?: return
        if (!wifiEnabled) {
            helper.callback?.onConnectError(WifiPeapConnErr.ERR_ENABLE_WIFI)
            return
        }
        helper.doConnect(
            ssid, identity, password, caCert, pfxCert, autoConnect, helper.callback,
            trustedServerNames, certDomainName, isHiddenSsid, trustedRootCaNames, anonymousIdentity
        )
    }
}
