/*
 * Lets callers suspend until a VPN status leaves the MFA-pending state, with one
 * CompletableDeferred per owner and MFA request id. await creates or reuses that deferred and
 * suspends on it, and onFinished completes it once a non-pending status for the same request
 * arrives. disconnected fails every pending wait for an owner and rejects new ones until connected
 * is called. awaitAsync runs the wait on a background scope and reports the result, or null on any
 * exception, to a Callback.
 */
package com.bytedance.topgo.base.vpn.mfa

import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.bean.VpnInfoBean
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VpnMfaAwaiter {
    /**
     * Insertion order lets eviction find the oldest entry first. The map stays near 32 entries
     * only while completed entries exist to evict.
     */
    private val results = linkedMapOf<Key, CompletableDeferred<VpnInfoBean?>>()
    /**
     * Holds owners that are between disconnected and connected. Weak keys let an owner object be
     * collected without an explicit connected call.
     */
    private val disconnectedOwners = WeakHashMap<Any, Boolean>()

    companion object {
        @JvmField
        val instance = VpnMfaAwaiter()
        private val scope = CoroutineScope(Dispatchers.Default + Job())

        suspend fun await(manager: VpnManager, bean: VpnInfoBean?): VpnInfoBean? =
            instance.await(manager.asBinder(), bean) { manager.vpnStatus }

        @JvmStatic
        fun awaitAsync(manager: VpnManager, result: VpnInfoBean?, callback: Callback) {
            scope.launch {
                val bean = try {
                    await(manager, result)
                } catch (e: Exception) {
                    null
                }
                callback.complete(bean)
            }
        }
    }

    data class Key(val owner: Any, val requestId: String)
    fun interface Callback { fun complete(bean: VpnInfoBean?) }

    @Synchronized
    private fun result(owner: Any, requestId: String): CompletableDeferred<VpnInfoBean?> {
        // A wait that starts after a disconnect fails at once instead of suspending on a deferred
        // that nothing would complete.
        if (disconnectedOwners.containsKey(owner)) throw CancellationException("VPN service disconnected")
        val key = Key(owner, requestId)
        // The same owner and request id always yield the same deferred, which is how await and
        // onFinished meet.
        val deferred = results.getOrPut(key) { CompletableDeferred() }
        // Keep the cache bounded by evicting the oldest completed result other than the current one
        if (results.size > 32) {
            // For example, adding a 33rd key removes the first completed entry that is not the new
            // key. If none has completed, nothing is removed.
            results.entries.firstOrNull { it.key != key && it.value.isCompleted }?.let { results.remove(it.key) }
        }
        return deferred
    }

    suspend fun await(owner: Any, bean: VpnInfoBean?, fetchLatest: () -> VpnInfoBean?): VpnInfoBean? {
        if (bean == null) return null
        val entity = bean.entity ?: throw CancellationException("VPN status missing entity")
        // Any status other than MFA pending is returned unchanged without waiting.
        if (entity.status != ConnStatus.ConnStatusMfaPending) return bean
        val requestId = bean.mfaRequestId ?: throw IllegalArgumentException("MFA identity missing")
        val deferred = result(owner, requestId)
        if (!deferred.isCompleted) {
            // The MFA step may have finished before we started waiting; check the current status once
            val latest = fetchLatest()
            // A missing entity or a different request id means this MFA request is no longer
            // current, so the shared deferred is cancelled for every waiter.
            if (latest?.entity == null || latest.mfaRequestId != requestId) {
                deferred.cancel()
                throw CancellationException("MFA operation replaced")
            }
            // This completes the deferred only if the latest status is already past MFA pending.
            // Otherwise await keeps suspending until a later onFinished call.
            onFinished(owner, requestId, latest)
        }
        return deferred.await()
    }

    @Synchronized
    fun connected(owner: Any) { disconnectedOwners.remove(owner) }

    fun disconnected(owner: Any) {
        val pending = synchronized(this) {
            disconnectedOwners[owner] = true
            val entries = results.filterKeys { it.owner == owner }
            // Entries are marked and removed under the lock, but completed outside it, so waiters
            // resume without holding the monitor.
            entries.values.toList().also { results.keys.removeIf { key -> key.owner == owner } }
        }
        // Deferreds that already completed ignore this call and keep their result.
        pending.forEach { it.completeExceptionally(CancellationException("VPN service disconnected")) }
    }

    fun onFinished(owner: Any, requestId: String, bean: VpnInfoBean) {
        val entity = bean.entity
        if (entity == null || bean.mfaRequestId != requestId || entity.status == ConnStatus.ConnStatusMfaPending) return
        val deferred = synchronized(this) {
            // This return leaves onFinished entirely, so a result that arrives after a disconnect
            // is dropped.
            if (disconnectedOwners.containsKey(owner)) return
            result(owner, requestId)
        }
        // Only the first completion counts, so repeated onFinished calls for the same request are
        // harmless.
        deferred.complete(bean)
    }
}
