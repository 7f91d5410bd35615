/*
 * Hands each WIFI_STATE_CHANGED broadcast's new state (WifiManager.WIFI_STATE_*) to its callback.
 */
package com.bytedance.topgo.utils.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import unnamed.ProcessSuccessCall

class WifiStateReceiver(private val callback: ProcessSuccessCall.Sub<Int>) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts with any other action are ignored without calling the callback.
        if (intent?.action != WifiManager.WIFI_STATE_CHANGED_ACTION) return
        // A broadcast that lacks the state extra is reported as WIFI_STATE_UNKNOWN.
        callback.Proceed(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN))
    }
}
