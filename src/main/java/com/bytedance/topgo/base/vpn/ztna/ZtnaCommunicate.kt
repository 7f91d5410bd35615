/*
 * Binds to ZtnaVpnService, exposes its AIDL ZtnaManager once connected, and tears the link down,
 * including a process shutdown that waits for the service binder to die. Only one ZtnaConnection
 * is held in `connection` at a time. Its onServiceConnected links a death recipient, registers the
 * callback, completes the `ready` waiter and then calls onConnected. awaitServiceReady blocks a
 * worker thread on that waiter. Binding state is guarded by connectionLock, while the shutdown
 * fields refuse new binds until the old binder's death is seen. Service callbacks go to
 * ZtnaCallbackBridge with a predicate, so events from replaced connections or old sessions are
 * dropped.
 */
package com.bytedance.topgo.base.vpn.ztna

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import com.bytedance.topgo.bean.ZtnaConnStatusBean
import java.util.concurrent.TimeUnit
import unnamed.SdkUtils

/**
 * isSessionCurrent receives each callback's nonzero generation; with the default lambda every
 * generation is accepted. onConnected runs while connectionLock is held, once per successful
 * connect.
 */
class ZtnaCommunicate(
    private val ctx: Context,
    internal val isSessionCurrent: (Long) -> Boolean = { true },
    private val onConnected: (ZtnaManager) -> Unit
) {
    /** Told when the service's binder dies (its process ended). */
    interface Callback {
        fun onBinderDied()
    }

    private var callback: Callback? = null

    constructor(ctx: Context, callback: Callback, onConnected: (ZtnaManager) -> Unit) : this(ctx, { true }, onConnected) {
        this.callback = callback
    }

    companion object {
        const val PROCESS_SHUTDOWN_TIMEOUT_MS = 3_000L
        private const val TAG = "ZtnaCommunicate"
        private const val SERVICE_BIND_TIMEOUT_MS = 3_000L

        /**
         * Uses identity, so a death callback from a binder that has since been replaced is
         * ignored; a null current binder never matches.
         */
        internal fun shouldHandleBinderDeath(currentBinder: Any?, callbackBinder: Any): Boolean =
            currentBinder === callbackBinder
    }

    // Volatile because shutdownProcessAndAwaitDeath reads it without connectionLock. It is set
    // only in onServiceConnected and nulled by clearBinderState.
    @Volatile
    var ztnaManager: ZtnaManager? = null
        private set
    private var isBound: Boolean = false
    private var deathRecipient: IBinder.DeathRecipient? = null
    private var deathRecipientBinder: IBinder? = null
    private val connectionLock = Any()
    @Volatile
    private var connection: ZtnaConnection? = null
    // While non-null, a process shutdown is in progress. It is cleared by the shutdown death
    // recipient or by a wait that saw the death.
    @Volatile
    private var shutdownBinder: IBinder? = null
    @Volatile
    private var shutdownManager: ZtnaManager? = null
    @Volatile
    private var shutdownWaiter: ZtnaBinderDeathWaiter? = null

    /**
     * 绑定 ZTNA 服务（仅绑定，不启动前台服务）
     */
    fun bindZtnaService() {
        synchronized(connectionLock) {
            // New binds are refused until the shutdown binder is cleared.
            if (shutdownBinder != null) {
                SdkUtils.logInfo(TAG, " (ztna) [-] ignore bind while old process is stopping")
                return
            }
            // A second call is a no-op until releaseConnection or clearBinderState nulls the
            // field.
            if (connection != null) {
                SdkUtils.logInfo(TAG, " (ztna) [+] bind already pending or connected")
                return
            }
            val intent = Intent(ctx, ZtnaVpnService::class.java)
            val pendingConnection = ZtnaConnection()
            // Assigned before bindService, so that onServiceConnected's `connection != this` check
            // accepts this instance.
            connection = pendingConnection
            try {
                // 使用绑定模式，而不是启动模式
                val result = ctx.bindService(
                    intent,
                    pendingConnection,
                    Context.BIND_AUTO_CREATE
                )
                SdkUtils.logInfo(TAG, " (ztna) [+] bindZtnaService ret=$result")
                // A false result means no service connection will arrive, so the waiter is
                // cancelled and the binding is undone.
                if (!result) {
                    releaseConnection(pendingConnection)
                }
            } catch (e: Exception) {
                releaseConnection(pendingConnection)
                SdkUtils.logError(TAG, " (ztna) bindZtnaService failed", e)
            }
        }
    }

    fun unbindZtnaService() {
        synchronized(connectionLock) {
            // Runs before clearBinderState because unregistering reads ztnaManager, which
            // clearBinderState nulls.
            unbindConnection(connection, unregisterFirst = true)
            clearBinderState(releaseConnection = true)
        }
    }

    fun awaitServiceReady(isCurrent: () -> Boolean): ZtnaManager? {
        if (Looper.myLooper() === Looper.getMainLooper()) {
            throw IllegalStateException("Cannot await ZTNA binding on main thread")
        }
        // With no pending or bound connection, returns null at once without waiting.
        val pendingConnection = synchronized(connectionLock) { connection } ?: return null
        val startNanos = System.nanoTime()
        // Waits outside connectionLock, because onServiceConnected needs that lock to complete the
        // waiter.
        val readyManager = pendingConnection.ready.await(SERVICE_BIND_TIMEOUT_MS, isCurrent)
        val usableManager = synchronized(connectionLock) {
            // If the connection was replaced meanwhile, or the caller is no longer current, the
            // result is dropped without touching the newer connection.
            if (connection != pendingConnection || !isCurrent()) {
                null
            } else {
                // A null result (timeout or cancel), a manager other than the current one, or a
                // dead binder releases this connection, so the next bind starts fresh.
                readyManager.takeIf {
                    it != null &&
                        it === ztnaManager &&
                        it.asBinder().isBinderAlive
                } ?: run {
                    releaseConnection(pendingConnection)
                    null
                }
            }
        }
        SdkUtils.logInfo(
            TAG,
            " (ztna) [+] bind ready=${usableManager != null}, current=${isCurrent()}, costMs=${
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)
            }"
        )
        return usableManager
    }

    fun clearDeadBinder() {
        // The binder is already dead, so there is no callback to unregister; state is cleared
        // first and the unbind follows.
        val existingConnection = detachCurrentConnection()
        unbindConnection(existingConnection, unregisterFirst = false)
    }

    fun isBound() = isBound

    fun isShutdownInProgress(): Boolean = shutdownBinder != null

    // Synchronized on this instance, not connectionLock, so shutdown calls run one at a time
    // without blocking binder callbacks.
    @Synchronized
    fun shutdownProcessAndAwaitDeath(timeoutMs: Long = PROCESS_SHUTDOWN_TIMEOUT_MS): Boolean {
        val pendingManager = shutdownManager
        val pendingWaiter = shutdownWaiter
        // A previous call timed out with a shutdown still recorded, so shutdownProcess is asked
        // again and the same waiter is reused.
        if (pendingManager != null && pendingWaiter != null) {
            runCatching { pendingManager.shutdownProcess() }
            return pendingWaiter.await(timeoutMs)
        }

        // No manager yet: any pending bind is undone and the service stopped. The result is true
        // unless a shutdown is still recorded.
        val manager = ztnaManager ?: run {
            val orphanConnection = detachCurrentConnection()
            if (orphanConnection != null) {
                // No AIDL stub yet: unbind and stop the service so its process can exit.
                unbindConnection(orphanConnection, unregisterFirst = false)
                ctx.stopService(Intent(ctx, ZtnaVpnService::class.java))
            }
            return shutdownBinder == null
        }
        val binder = manager.asBinder()
        val waiter = ZtnaBinderDeathWaiter(binder)
        // Clears the shutdown fields only if they still refer to this binder, but always wakes the
        // waiter.
        val deathRecipient = IBinder.DeathRecipient {
            if (shutdownBinder === binder) {
                shutdownBinder = null
                shutdownManager = null
                shutdownWaiter = null
            }
            waiter.signalBinderDeath(binder)
        }
        // Set before linking, so isShutdownInProgress is true and bindZtnaService is refused from
        // this point on.
        shutdownBinder = binder
        shutdownManager = manager
        shutdownWaiter = waiter
        try {
            // On Android, linkToDeath throws when the target process has already died, which the
            // catch treats as a completed shutdown.
            binder.linkToDeath(deathRecipient, 0)
        } catch (e: Exception) {
            SdkUtils.logInfo(TAG, " (ztna) [+] process already dead before shutdown")
            shutdownBinder = null
            shutdownManager = null
            shutdownWaiter = null
            unbindConnection(detachCurrentConnection(), unregisterFirst = false)
            return true
        }

        // The binding is released before the shutdown request; the local `manager` is still used
        // to send it.
        unbindConnection(detachCurrentConnection(), unregisterFirst = false)
        try {
            manager.shutdownProcess()
        } catch (e: Exception) {
            // A failure with a dead binder counts as the expected death, so the waiter is
            // signalled directly.
            if (binder.isBinderAlive) {
                SdkUtils.logError(TAG, " (ztna) shutdownProcess error", e)
            } else {
                shutdownBinder = null
                shutdownManager = null
                shutdownWaiter = null
                waiter.signalBinderDeath(binder)
            }
        }
        // With the default 3000 ms, a timeout leaves the shutdown fields set. isShutdownInProgress
        // then stays true, and the next call takes the retry path above.
        val dead = waiter.await(timeoutMs)
        if (dead) {
            shutdownBinder = null
            shutdownManager = null
            shutdownWaiter = null
            runCatching { binder.unlinkToDeath(deathRecipient, 0) }
        }
        SdkUtils.logInfo(
            TAG,
            " (ztna) [+] shutdown completed=$dead, binderAlive=${binder.isBinderAlive}"
        )
        return dead
    }

    // Callers unbind the returned connection themselves, after the binder state has been cleared.
    private fun detachCurrentConnection(): ZtnaConnection? =
        detachConnectionAtomically(
            connectionLock,
            { connection },
            { clearBinderState(releaseConnection = true) }
        )

    private fun linkDeathRecipient(binder: IBinder): Boolean {
        // Drops any earlier recipient, so only the latest binder's death is handled.
        unlinkDeathRecipient()
        val recipient = IBinder.DeathRecipient {
            synchronized(connectionLock) {
                if (!shouldHandleBinderDeath(deathRecipientBinder, binder)) {
                    SdkUtils.logInfo(TAG, " (ztna) [+] ignore stale binderDied callback")
                    return@synchronized
                }
                SdkUtils.logInfo(TAG, " (ztna) [+] binderDied - :ztna 进程可能崩溃")
                val connectionToRelease = connection
                // The binder is dead, so the recipient references are only dropped instead of
                // unlinked.
                clearBinderState(releaseConnection = true, unlinkDeath = false)
                unbindConnection(connectionToRelease, unregisterFirst = false)
                callback?.onBinderDied()
            }
        }
        return try {
            binder.linkToDeath(recipient, 0)
            deathRecipient = recipient
            deathRecipientBinder = binder
            true
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) linkToDeath error", e)
            // The connection is kept here, so the caller's releaseConnection(this) still matches
            // it and unbinds.
            clearBinderState(releaseConnection = false, unlinkDeath = true)
            false
        }
    }

    private fun releaseConnection(pendingConnection: ZtnaConnection) {
        synchronized(connectionLock) {
            // Always cancelled, so any thread waiting on a stale connection wakes too.
            pendingConnection.ready.cancel()
            // Only the current connection is cleared and unbound; stale ones are only cancelled.
            if (connection == pendingConnection) {
                clearBinderState(releaseConnection = true)
                unbindConnection(pendingConnection, unregisterFirst = false)
            }
        }
    }

    private fun unbindConnection(
        pendingConnection: ZtnaConnection?,
        unregisterFirst: Boolean
    ) {
        if (pendingConnection == null) return
        SdkUtils.logInfo(TAG, " (ztna) [+] unbindZtnaService")
        if (unregisterFirst) {
            try {
                // Reads the ztnaManager field, so it must run before clearBinderState nulls it.
                ztnaManager?.unregisterCallback(pendingConnection.callback)
            } catch (e: Exception) {
                SdkUtils.logError(TAG, " (ztna) unregisterCallback error", e)
            }
        }
        try {
            ctx.unbindService(pendingConnection)
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) unbindService error", e)
        }
    }

    // With releaseConnection false, `connection` survives, but its waiter is still cancelled and
    // the manager dropped.
    private fun clearBinderState(releaseConnection: Boolean, unlinkDeath: Boolean = true) {
        synchronized(connectionLock) {
            if (unlinkDeath) {
                unlinkDeathRecipient()
            } else {
                deathRecipient = null
                deathRecipientBinder = null
            }
            isBound = false
            connection?.ready?.cancel()
            if (releaseConnection) {
                connection = null
            }
            ztnaManager = null
        }
    }

    private fun unlinkDeathRecipient() {
        val recipient = deathRecipient ?: return
        val binder = deathRecipientBinder ?: return
        try {
            binder.unlinkToDeath(recipient, 0)
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) unlinkToDeath error", e)
        } finally {
            deathRecipient = null
            deathRecipientBinder = null
        }
    }

    inner class ZtnaConnection : ServiceConnection {
        val ready = ZtnaServiceReadyWaiter<ZtnaManager>()
        /**
         * Becomes false once this connection is replaced or released, or once a shutdown begins.
         */
        val isCurrent: () -> Boolean = {
            connection == this && shutdownBinder == null
        }

        // isSessionCurrent 按 generation 过滤跨会话的残留事件。
        val callback: IZtnaCallback.Stub = object : IZtnaCallback.Stub() {
            override fun onConnectionStatusChanged(
                code: Int,
                status: ZtnaConnStatusBean?,
                disconnect: Boolean,
                generation: Long
            ) {
                SdkUtils.logInfo(
                    TAG,
                    " (ztna) [ZTNA][disposition] callback.receive code=$code generation=$generation disconnected=$disconnect"
                )
                val current = isCurrent
                // The check runs later inside the bridge. Generation 0 needs only a current
                // connection; generation 7 also needs isSessionCurrent(7) to be true.
                ZtnaCallbackBridge.postConnStatus(
                    code,
                    status ?: ZtnaConnStatusBean(),
                    disconnect,
                    generation
                ) { current() && (generation == 0L || isSessionCurrent(generation)) }
            }

            override fun onDisconnected(code: Int, reason: String?) {
                ZtnaCallbackBridge.postDisconnect(code, reason ?: "", isCurrent)
            }
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            synchronized(connectionLock) {
                SdkUtils.logInfo(TAG, " (ztna) [+] onServiceConnected")
                // A late callback for a replaced connection is ignored without binding state.
                if (connection != this) return
                if (!linkDeathRecipient(service)) {
                    releaseConnection(this)
                    return
                }
                // Assigned only after the death link succeeds, so a dead binder is never exposed.
                ztnaManager = ZtnaManager.Stub.asInterface(service)
                isBound = true
                try {
                    ztnaManager?.registerCallback(callback)
                } catch (e: Exception) {
                    SdkUtils.logError(TAG, " (ztna) registerCallback error", e)
                    releaseConnection(this)
                    return
                }
                // Completed after registration, so awaitServiceReady returns a manager that
                // already has the callback registered.
                ztnaManager?.let { ready.complete(it) }
                try {
                    // An exception from onConnected is logged and leaves the binding in place.
                    ztnaManager?.let { onConnected.invoke(it) }
                } catch (e: Exception) {
                    SdkUtils.logError(TAG, " (ztna) onConnected callback error", e)
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            synchronized(connectionLock) {
                SdkUtils.logInfo(TAG, " (ztna) [+] onServiceDisconnected - :ztna 进程可能崩溃")
                // Disconnects for a replaced connection must not clear the current one.
                if (connection != this) {
                    SdkUtils.logInfo(TAG, " (ztna) [+] ignore stale service disconnect")
                    return
                }
                releaseConnection(this)
            }
        }

        override fun onBindingDied(name: ComponentName) {
            // releaseConnection ignores this unless it is still the current connection.
            releaseConnection(this)
        }

        override fun onNullBinding(name: ComponentName) {
            // A null binding gives no manager, so the waiter is cancelled and the binding undone.
            releaseConnection(this)
        }
    }
}
