/*
 * Callback of the Wi-Fi receivers: Proceed is the plain step, and the connection receiver reports
 * a joined network (onConnected), progress (onConnecting) and failure (onConnectError). Sub is the
 * one-value form the state receiver hands the new Wi-Fi state to.
 */
package unnamed

import com.bytedance.topgo.utils.wifi.WifiPeapConnErr

abstract class ProcessSuccessCall {
    abstract fun Proceed()

    open fun onConnected(ssid: String) {}

    open fun onConnecting() {}

    open fun onConnectError(errCode: WifiPeapConnErr) {}

    abstract class Sub<T> {
        abstract fun Proceed(value: T)
    }
}
