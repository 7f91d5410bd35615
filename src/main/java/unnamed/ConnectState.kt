/*
 * A connect request WifiConnectHelper parks while Wi-Fi is off, replayed once it is on.
 */
package unnamed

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
)
