/*
 * Told when WifiConnectHelper.disconnect has disabled the named network.
 */
package unnamed

interface DisconnectListener {
    fun onDisconnect(ssid: String)
}
