/*
 * Runs one VPN connection-status query at a time and reports its outcome through a callback.
 * request() cancels any earlier job, then launches a coroutine that takes a token from
 * VpnConnectionState, fetches the status with fetch(), and writes it back with that token. The
 * object's own monitor is shared by request(), cancel() and the update step. A failed query is
 * only logged, so the callback never fires for it.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnConnStatusBean
import com.bytedance.topgo.network.error.ActionError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import unnamed.ApiClient
import kotlinx.coroutines.CoroutineScope
import unnamed.SdkUtils
import unnamed.StateMarkers
import unnamed.VpnApi
import kotlinx.coroutines.Dispatchers

class VpnConnectionStatusQuery {
    /**
     * code is 10220024 when the server reports disabled, else 0.
     */
    class Result(
        val code: Int,
        val accessRestored: Boolean,
    )

    private val scope = CoroutineScope(Dispatchers.IO + StateMarkers.create())
    private var pending: Job? = null

    @Synchronized
    fun request(onResult: (Result) -> Unit) {
        // Cancelling first means a new request always supersedes the previous one.
        cancel()
        pending = scope.launch(start = CoroutineStart.LAZY) {
            val token = VpnConnectionState.beginQuery() ?: throw CancellationException()
            try {
                val data = fetch()
                val accessRestored = synchronized(this@VpnConnectionStatusQuery) {
                    // This check holds the same monitor as cancel(), so a query cancelled before
                    // this point never updates VpnConnectionState.
                    coroutineContext.ensureActive()
                    VpnConnectionState.update(
                        data.disabled!!,
                        data.expiredAt!!,
                        data.message.orEmpty(),
                        token,
                    ) ?: throw CancellationException()
                }
                val code = if (data.disabled == true) 10220024 else 0
                onResult(Result(code, accessRestored))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                SdkUtils.logWarn("VpnConnectionStatusQuery", "VPN conn/status failed")
            } finally {
                // Runs on success, failure and cancellation, so the token from beginQuery is
                // always handed back.
                VpnConnectionState.finishQuery(token)
            }
        }.also { it.start() }
    }

    @Synchronized
    fun cancel() {
        pending?.cancel()
        pending = null
    }

    /**
     * Returns only data with non-null disabled and expiredAt and with expiredAt of at least 0,
     * which is why the !! calls in request hold. A nonzero code, any other data or a wait past 12
     * seconds throws instead.
     */
    private suspend fun fetch(): VpnConnStatusBean = withTimeout(12_000) {
        val response = ApiClient.instance.createService(VpnApi::class.java).getConnStatus()
        if (response.code != 0) throw ActionError(response.code, response.message, response.action)

        response.data?.takeIf { it.disabled != null && it.expiredAt != null && it.expiredAt!! >= 0 }
            ?.also { data ->
                data.message = data.message?.takeIf { !it.isBlank() } ?: response.message
            } ?: throw ActionError(-1, "", "")
    }
}
