/*
 * Told when WifiConnectHelper.disconnect has disabled the named network (onDisconnect), or, in the
 * coroutine form (WifiDisconnectLambda), whether disabling it worked.
 */
package unnamed

interface DisconnectListener {
    fun onDisconnect(ssid: String)

    fun onSuccess() {}

    fun onFailure() {}
}
