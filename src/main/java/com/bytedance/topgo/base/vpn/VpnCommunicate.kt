/*
 * Binds the WireGuard VPN service (WgaVpnService) and hands its VpnManager binder to the caller
 * once connected. One binding at a time; a dead binder counts as not bound, so the next bind
 * starts over.
 */
package com.bytedance.topgo.base.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import unnamed.SdkUtils

class VpnCommunicate(
    private val context: Context,
    private val onConnected: OnConnectedCallback,
) {
    fun interface OnConnectedCallback {
        fun callback(vpnManager: VpnManager)
    }

    @Volatile
    var vpnManager: VpnManager? = null
        private set

    private var connection: ServiceConnection? = null

    val isBindAlive: Boolean
        get() = vpnManager?.asBinder()?.isBinderAlive == true

    @Synchronized
    fun bindService(): Boolean {
        if (isBindAlive) {
            vpnManager?.let(onConnected::callback)
            return true
        }
        connection?.let { stale -> runCatching { context.unbindService(stale) } }
        val newConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val manager = VpnManager.Stub.asInterface(service) ?: return
                synchronized(this@VpnCommunicate) {
                    if (connection !== this) return
                    vpnManager = manager
                }
                SdkUtils.logInfo(TAG, "VpnManager connected")
                onConnected.callback(manager)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                SdkUtils.logInfo(TAG, "VpnManager disconnected")
                synchronized(this@VpnCommunicate) {
                    if (connection === this) vpnManager = null
                }
            }
        }
        connection = newConnection
        return try {
            context.bindService(Intent(context, WgaVpnService::class.java), newConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "bindService failed", e)
            connection = null
            false
        }
    }

    @Synchronized
    fun unbindService() {
        val current = connection ?: return
        connection = null
        vpnManager = null
        try {
            context.unbindService(current)
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "unbindService failed", e)
        }
    }

    private companion object {
        const val TAG = "VpnCommunicate"
    }
}
