/*
 * Tracks a non-VPN physical network with internet access (Wi-Fi, cellular or Ethernet) and lets
 * coroutines suspend until one exists. start registers a ConnectivityManager callback. Its
 * onAvailable caches the network in currentRef, fires the change listener and resumes every queued
 * waiter. Its onLost clears the cache only when the lost network is the cached one. await reads
 * the cache first, then queues a continuation under waitersLock. stop unregisters the callback,
 * clears the cache and cancels all waiters, so await only returns a network between start and
 * stop.
 */
package com.bytedance.topgo.base.vpn.ztna.net

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.SdkUtils

/**
 * 物理网络可用性提供者：缓存当前系统上的 best matching 物理网络（WIFI/CELLULAR/ETHERNET），
 * 当任意一个可用网络到来时立即唤醒所有等待者。
 */
internal object PhysicalNetworkProvider {
    private const val TAG = "PhysicalNetworkProvider"

    @SuppressLint("StaticFieldLeak")
    private var connectivityManager: ConnectivityManager? = null
    private var registeredCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Set only on API 31 and later, where callbacks run on this thread's looper; on older versions
     * it stays null.
     */
    private var callbackThread: HandlerThread? = null

    private val currentRef = AtomicReference<Network?>(null)
    private val networkChangedListenerRef = AtomicReference<(() -> Unit)?>(null)

    // 等待物理网络就绪的挂起者列表
    private val waiters = ArrayList<CancellableContinuation<Network>>()
    private val waitersLock = ReentrantLock()

    /**
     * 当前缓存的物理网络，可能为空（尚未获取或已丢失）。
     */
    fun current(): Network? = currentRef.get()

    /**
     * 设置网络变化监听器：当可用物理网络从一个变为另一个（连 / 切换 / 丢失）时被调用。
     */
    fun setNetworkChangedListener(listener: (() -> Unit)?) {
        networkChangedListenerRef.set(listener)
    }

    // 唤醒全部 waiters，由 onAvailable 在设置 currentRef 之后调用
    private fun drainWaiters(network: Network) {
        // Copy and clear under the lock, then resume outside it, so resumed coroutine code never
        // runs while waitersLock is held.
        val toResume = waitersLock.withLock {
            val copy = ArrayList(waiters)
            waiters.clear()
            copy
        }
        toResume.forEach { w ->
            if (w.isActive) {
                w.resume(network)
            }
        }
    }

    // 以异常取消全部 waiters，由 stop() 调用
    private fun cancelAllWaiters() {
        val toResume = waitersLock.withLock {
            val copy = ArrayList(waiters)
            waiters.clear()
            copy
        }
        toResume.forEach { w ->
            w.cancel(IllegalStateException("PhysicalNetworkProvider stopped"))
        }
    }

    /**
     * 一次性挂起等待首个物理网络就绪：先查当前缓存，命中即返回；
     * 未命中则加入 waiters，超时返回 null；cancellation 时自动从 waiters 移除。
     */
    suspend fun await(timeoutMs: Long): Network? {
        // Fast path: with a cached network, no timeout scope or continuation is created.
        currentRef.get()?.let {
            return it
        }
        // If the time runs out, the continuation is cancelled and null is returned, for example
        // await(3000) with no network returns null after 3 s.
        return withTimeoutOrNull(timeoutMs) {
            suspendCancellableCoroutine { cont ->
                currentRef.get()?.let { net ->
                    cont.resume(net)
                    // Second check covers a network cached between the fast path and suspension.
                    return@suspendCancellableCoroutine
                }
                val cached = waitersLock.withLock {
                    currentRef.get() ?: run { waiters.add(cont); null }
                }
                if (cached != null) {
                    cont.resume(cached)
                    return@suspendCancellableCoroutine
                }
                // Removes the continuation on timeout or caller cancellation, so dead entries do
                // not pile up in waiters.
                cont.invokeOnCancellation {
                    waitersLock.withLock { waiters.remove(cont) }
                }
            }
        }
    }

    fun start(ctx: Context) {
        // A repeat call while a callback is registered does nothing.
        if (registeredCallback != null) return
        val cm =
            ctx.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: run {
                    SdkUtils.logError(TAG, " (ztna) [-] ConnectivityManager null", null)
                    return
                }
        // NOT_VPN keeps the VPN's own tunnel out, so only physical transports match.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .build()
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                SdkUtils.logInfo(TAG, " (ztna) [+] onAvailable network=$network")
                // The listener fires only when the cached network actually changes; a repeat
                // onAvailable for the same network only drains waiters.
                val prev = currentRef.getAndSet(network)
                if (prev != network) {
                    networkChangedListenerRef.get()?.invoke()
                }
                drainWaiters(network)
            }

            override fun onLost(network: Network) {
                SdkUtils.logInfo(TAG, " (ztna) [-] onLost network=$network")
                // Clears the cache only if it still holds this network. Example: the cache holds A
                // and onLost(B) arrives, so the CAS fails, the get returns A, and it returns
                // without notifying.
                while (true) {
                    if (currentRef.compareAndSet(network, null)) {
                        networkChangedListenerRef.get()?.invoke()
                        return
                    }
                    if (currentRef.get() != network) return
                }
            }
        }
        var thread: HandlerThread? = null
        try {
            // Below API 31 it uses requestNetwork; from API 31 it uses
            // registerBestMatchingNetworkCallback on a dedicated HandlerThread.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                @Suppress("DEPRECATION")
                cm.requestNetwork(request, callback)
            } else {
                thread = HandlerThread("PhysicalNetworkProvider-callback").apply { start() }
                cm.registerBestMatchingNetworkCallback(request, callback, Handler(thread.looper))
                callbackThread = thread
            }
            connectivityManager = cm
            registeredCallback = callback
            SdkUtils.logInfo(TAG, " (ztna) [+] start ok")
        } catch (e: Exception) {
            // On failure registeredCallback stays null, so start can be called again.
            thread?.quitSafely()
            callbackThread = null
            SdkUtils.logError(TAG, " (ztna) [-] registerNetworkCallback failed", e)
        }
    }

    fun stop() {
        val cm = connectivityManager ?: return
        val callback = registeredCallback ?: return
        try {
            cm.unregisterNetworkCallback(callback)
        } catch (e: Exception) {
            // The failure is only logged; the state below is reset either way.
            SdkUtils.logError(TAG, " (ztna) [-] unregisterNetworkCallback failed", e)
        }
        registeredCallback = null
        connectivityManager = null
        callbackThread?.quitSafely()
        callbackThread = null
        // The change listener is not invoked here, unlike in onLost.
        currentRef.set(null)
        // 未完成的 waiter 全部取消
        cancelAllWaiters()
        SdkUtils.logInfo(TAG, " (ztna) [+] stop ok")
    }
}
