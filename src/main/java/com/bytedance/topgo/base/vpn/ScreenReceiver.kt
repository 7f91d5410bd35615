/*
 * Watches the screen going on while the WireGuard service runs: a reconnect the service put off
 * (it retries a failed one after 30 s) is tried at once when the user is back.
 */
package com.bytedance.topgo.base.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import unnamed.SdkUtils

class ScreenReceiver private constructor(private val service: WgaVpnService) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_SCREEN_ON) return
        SdkUtils.logInfo(TAG, "screen on")
        try {
            service.mVpnManager?.checkAndRetryReConnect()
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "checkAndRetryReConnect failed", e)
        }
    }

    companion object {
        private const val TAG = "ScreenReceiver"

        @Volatile
        private var registered: ScreenReceiver? = null

        @JvmStatic
        fun register(service: WgaVpnService): BroadcastReceiver {
            val receiver = ScreenReceiver(service)
            service.registerReceiver(receiver, IntentFilter(Intent.ACTION_SCREEN_ON))
            registered = receiver
            return receiver
        }

        @JvmStatic
        fun onUnregistered() {
            registered = null
        }
    }
}
