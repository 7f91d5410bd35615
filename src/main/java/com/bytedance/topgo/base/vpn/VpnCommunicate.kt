/*
 * Binds the WireGuard VPN service (WgaVpnService) and hands its VpnManager binder to the caller
 * once connected. One binding at a time; a dead binder counts as not bound, so the next bind
 * starts over. While bound, the service's second-factor calls go to VpnMfaAdapter, and a finished
 * second factor's status also to VpnMfaAwaiter.
 */
package com.bytedance.topgo.base.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAwaiter
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnMfaChallenge
import unnamed.SdkUtils

/**
 * bindService and unbindService are synchronized on the instance, and the connection callbacks
 * take the same lock, so connection and vpnManager change together; the onConnected callback
 * itself runs outside the lock.
 */
class VpnCommunicate(
    private val context: Context,
    private val onConnected: OnConnectedCallback,
) {
    fun interface OnConnectedCallback {
        fun callback(vpnManager: VpnManager)
    }

    /**
     * Set only under the instance lock but read without it by isBindAlive and the MFA callbacks;
     * null until connected, and again after unbind or after the current connection's service
     * disconnects.
     */
    @Volatile
    var vpnManager: VpnManager? = null
        private set

    private var connection: ServiceConnection? = null

    /**
     * Registered on the service for each new manager; both handlers do nothing while no manager is
     * bound.
     */
    private val mfaCallback = object : IVpnCallback.Stub() {
        override fun onMfaRequired(challenge: VpnMfaChallenge?) {
            val manager = vpnManager ?: return
            challenge?.let { VpnMfaAdapter.instance.onMfaRequired(manager, it) }
        }

        override fun onMfaFinished(requestId: String?, view: VpnInfoBean?) {
            val manager = vpnManager ?: return
            if (requestId == null || view == null) return
            // The adapter gets only the generation from the view; the awaiter gets the manager's
            // binder together with the id and the whole view.
            VpnMfaAdapter.instance.onMfaFinished(manager, requestId, view.mfaConnectionGeneration)
            VpnMfaAwaiter.instance.onFinished(manager.asBinder(), requestId, view)
        }

        // A disposed connection's challenge ends through onMfaFinished (the service's invalidated view).
        override fun onConnectionDisposed(code: Int, generation: Long) = Unit
    }

    /**
     * A dead binder reads false, so bindService then builds a new binding instead of handing out
     * the dead manager.
     */
    val isBindAlive: Boolean
        get() = vpnManager?.asBinder()?.isBinderAlive == true

    @Synchronized
    fun bindService(): Boolean {
        if (isBindAlive) {
            vpnManager?.let(onConnected::callback)
            return true
        }
        // An earlier connection, such as one whose service died, is unbound first, and any error
        // from that is ignored.
        connection?.let { stale -> runCatching { context.unbindService(stale) } }
        val newConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val manager = VpnManager.Stub.asInterface(service) ?: return
                synchronized(this@VpnCommunicate) {
                    // Callbacks of a connection replaced by a later bindService or cleared by
                    // unbindService stop here, so they never overwrite vpnManager.
                    if (connection !== this) return
                    vpnManager = manager
                }
                SdkUtils.logInfo(TAG, "VpnManager connected")
                runCatching { manager.registerCallback(mfaCallback) }
                onConnected.callback(manager)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                SdkUtils.logInfo(TAG, "VpnManager disconnected")
                synchronized(this@VpnCommunicate) {
                    // connection stays set after a disconnect, so the next bindService unbinds it;
                    // the adapter's cancel gets the lost manager before it is cleared.
                    if (connection === this) {
                        vpnManager?.let(VpnMfaAdapter.instance::cancel)
                        vpnManager = null
                    }
                }
            }
        }
        // Stored before bindService because onServiceConnected checks it, and cleared on failure
        // so nothing later unbinds a binding never made.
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
        // Cleared first so that late callbacks of this connection fail the identity check.
        connection = null
        runCatching { vpnManager?.unregisterCallback(mfaCallback) }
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
