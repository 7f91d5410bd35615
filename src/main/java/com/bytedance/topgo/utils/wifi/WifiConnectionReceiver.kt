/*
 * Follows one connection attempt through the system's Wi-Fi broadcasts: a connected network state
 * reports onConnected with the SSID joined, a connecting one onConnecting, and an authentication
 * failure of the supplicant onConnectError(ERR_AUTHENTICATION_OCCURRED). With [ssid] set, only that
 * network's connection counts. A drop while authenticating is an authentication failure.
 */
package com.bytedance.topgo.utils.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import unnamed.ProcessSuccessCall

class WifiConnectionReceiver(
    private val callback: ProcessSuccessCall,
    private val wifiManager: WifiManager,
) : BroadcastReceiver() {
    /** The network the attempt is for (plain or quoted); null accepts any. */
    var ssid: String? = null
    var cm: ConnectivityManager? = null
    private var lastState: NetworkInfo.DetailedState? = null

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO) ?: return
                when (info.detailedState) {
                    NetworkInfo.DetailedState.CONNECTED -> {
                        val joined = wifiManager.connectionInfo?.ssid?.removeSurrounding("\"") ?: ""
                        val wanted = ssid?.removeSurrounding("\"")
                        if (wanted == null || wanted == joined) callback.onConnected(joined)
                    }
                    NetworkInfo.DetailedState.CONNECTING, NetworkInfo.DetailedState.AUTHENTICATING,
                    NetworkInfo.DetailedState.OBTAINING_IPADDR -> callback.onConnecting()
                    // Dropped while authenticating: the server refused the credentials.
                    NetworkInfo.DetailedState.DISCONNECTED -> if (lastState == NetworkInfo.DetailedState.AUTHENTICATING) {
                        callback.onConnectError(WifiPeapConnErr.ERR_AUTHENTICATION_OCCURRED)
                    }
                    NetworkInfo.DetailedState.FAILED -> callback.onConnectError(
                        if (lastState == NetworkInfo.DetailedState.AUTHENTICATING) WifiPeapConnErr.ERR_AUTHENTICATION_OCCURRED
                        else WifiPeapConnErr.ERR_COULD_NOT_CONNECT
                    )
                    else -> {}
                }
                lastState = info.detailedState
            }
            WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> {
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
                    callback.onConnectError(WifiPeapConnErr.ERR_AUTHENTICATION_OCCURRED)
                }
            }
        }
    }
}
