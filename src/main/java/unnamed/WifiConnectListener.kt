/*
 * Told that DisableNetworkFlow disabled the network.
 */
package unnamed

interface WifiConnectListener {
    fun onNetworkDisabled()
}
