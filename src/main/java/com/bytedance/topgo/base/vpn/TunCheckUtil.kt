/*
 * Checks, when a tunnel reports connected, that the system really has a TUN interface up, and
 * logs when it does not (the engine then runs without a working interface).
 */
package com.bytedance.topgo.base.vpn

import java.net.NetworkInterface
import java.util.Collections
import unnamed.SdkUtils

class TunCheckUtil private constructor() {
    @Volatile
    var lastConnectedAt: Long = 0L
        private set

    fun onVpnConnected() {
        lastConnectedAt = System.currentTimeMillis()
        if (!hasTunInterface()) {
            SdkUtils.logWarn(TAG, "connected but no tun interface is up")
        }
    }

    fun hasTunInterface(): Boolean {
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return false
            Collections.list(interfaces).any { it.isUp && it.name.startsWith("tun") }
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "list interfaces failed", e)
            false
        }
    }

    companion object {
        private const val TAG = "TunCheckUtil"
        private val instance = TunCheckUtil()

        @JvmStatic
        fun getInstance(): TunCheckUtil = instance
    }
}
