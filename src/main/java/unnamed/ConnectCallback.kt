/*
 * Outcome of one WifiConnectHelper.doConnect: the network joined, or why it was not.
 */
package unnamed

import com.bytedance.topgo.utils.wifi.WifiPeapConnErr

interface ConnectCallback {
    fun onConnected(ssid: String)

    fun onConnectError(err: WifiPeapConnErr)
}
