/*
 * Keeps a running tunnel's settings, servers, routing policy and token in step with the server
 * while the worker is started. One consumer coroutine reads a conflated channel of refresh reasons
 * and handles each under the shared lifecycleMutex. It first runs any pending connection-status
 * query, then either restarts the timer (for a null reason) or runs a full refresh. Timer expiry
 * sends TIMER, and network callbacks send NETWORK_CHANGED after a two-second debounce and a
 * snapshot gate. pendingStatusQuery and the job fields are guarded by this object's monitor, and
 * stop() cancels every job and drains the channel so a later start() begins clean.
 */
package com.bytedance.topgo.base.vpn.ztna

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.net.LocalDnsSelector
import com.bytedance.topgo.bean.ZtnaConnStatusBean
import com.bytedance.topgo.bean.ZtnaStartParams
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max
import unnamed.AppConfig
import com.bytedance.topgo.utils.NetworkUtils
import unnamed.SdkUtils

internal class ZtnaRuntimeSyncWorker(
    private val appContext: Context,
    private val configFetcher: ZtnaConfigFetcher,
    private val tgwOperator: TgwOperator,
    private val startParamsProvider: () -> ZtnaStartParams?,
    private val lifecycleMutex: Mutex,
    private val onConnStatus: (ZtnaStartParams?, ZtnaFetchResult<ZtnaConnStatusBean>, Boolean) -> Boolean,
) {
    /**
     * SupervisorJob keeps a failing timer or debounce job from cancelling the consumer or the
     * scope itself.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val refreshScheduler = ZtnaRefreshScheduler()
    private val networkRefreshGate = ZtnaNetworkRefreshGate()
    private val connectivityManager by lazy {
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    private var timerJob: Job? = null
    private var networkDebounceJob: Job? = null
    private var consumerJob: Job? = null
    private var pendingStatusQuery = 0 // bitmask: 1 = status query pending, 2 = status query with showStartingToast
    /**
     * A conflated channel keeps only the newest value, so a burst of triggers collapses into one
     * round; trySend never suspends, so callers under the monitor never block on it.
     */
    private val refreshChannel = Channel<ZtnaRefreshReason?>(Channel.CONFLATED)

    /**
     * Read without the monitor from network-callback threads and coroutines, so writes must be
     * visible at once.
     */
    @Volatile
    internal var started: Boolean = false

    /**
     * All four events take the same debounced path, so what kind of change happened never matters,
     * only the snapshot taken afterwards.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            triggerNetworkChangedRefresh()
        }


        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities,
        ) {
            triggerNetworkChangedRefresh()
        }


        override fun onLinkPropertiesChanged(
            network: Network,
            linkProperties: LinkProperties,
        ) {
            triggerNetworkChangedRefresh()
        }


        override fun onLost(network: Network) {
            triggerNetworkChangedRefresh()
        }
    }

    /** Consume sync requests + status checks. Always mutex-protected. */
    private fun ensureConsumer() {
        // Callers hold the monitor, so this check and the launch cannot race into two consumers.
        if (consumerJob?.isActive == true) return
        consumerJob = scope.launch {
            for (reason in refreshChannel) {
                try {
                    lifecycleMutex.withLock {
                        // Uses the same monitor as the @Synchronized methods, so a bit ORed in by
                        // requestConnStatus is either taken now or left for the next round, never
                        // lost.
                        val pendingStatus = synchronized(this@ZtnaRuntimeSyncWorker) {
                            val mask = pendingStatusQuery
                            pendingStatusQuery = 0
                            mask
                        }
                        if (pendingStatus != 0) {
                            // Mask 3 or 2 gives true, and mask 1 gives false.
                            val showStarting = (pendingStatus and 2) != 0
                            // A handled status query ends this round without a refresh
                            if (queryConnStatus(showStarting)) return@withLock
                        }
                        when {
                            // A reason arriving after stop() is dropped; a null reason while
                            // started only restarts the timer countdown.
                            !started -> Unit
                            reason == null -> scheduleNextTimer()
                            else -> refresh(reason)
                        }
                    }
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling consumerJob in stop() ends the loop instead of
                    // being logged as a failure.
                    throw e
                } catch (e: Exception) {
                    SdkUtils.logError(TAG, " (ztna) refresh failed", e)
                    // After a failed round a new timer is armed, so periodic refresh keeps going.
                    if (isActive && started) {
                        scheduleNextTimer()
                    }
                }
            }
        }
    }

    @Synchronized
    fun requestConnStatus(showStartingToast: Boolean) {
        // Example: requestConnStatus(false) then requestConnStatus(true) before the consumer runs
        // gives 1 or 2 = 3, and one query runs with the toast.
        pendingStatusQuery = pendingStatusQuery or (if (showStartingToast) 2 else 1)
        ensureConsumer()
        // A reason already queued is taken and sent back, so the wake-up does not replace it.
        refreshChannel.trySend(refreshChannel.tryReceive().getOrNull()) // wake up consumer
    }

    @Synchronized
    fun start() {
        if (started) return
        started = true
        ensureConsumer()
        registerNetworkCallback()
        refreshChannel.trySend(ZtnaRefreshReason.INITIAL)
    }

    @Synchronized
    fun stop() {
        // The callback is registered only by start(), so it is unregistered only when started.
        if (started) {
            unregisterNetworkCallback()
        }
        started = false
        timerJob?.cancel()
        timerJob = null
        networkDebounceJob?.cancel()
        networkDebounceJob = null
        consumerJob?.cancel()
        consumerJob = null
        pendingStatusQuery = 0
        // Drains any stale reason; the channel is never closed, so start() can reuse it.
        while (refreshChannel.tryReceive().isSuccess) {
        }
    }

    private fun collectNetworkSnapshot(): ZtnaNetworkSnapshot {
        val internalIp = getInternalIp()
        val context = TopGoApplication.instance.applicationContext
        val dnsList = LocalDnsSelector.selectDnsList(context).normalizeDnsServers()
        // Failure gives an empty string; surrounding quotes are stripped, and a blank or "<unknown
        // ssid>" value becomes null.
        val ssid = runCatching { NetworkUtils.getWifiSsid() }
            .getOrDefault("")
            .removePrefix("\"")
            .removeSuffix("\"")
            .takeIf { it.isNotBlank() && !it.equals("<unknown ssid>", ignoreCase = true) }
        return ZtnaNetworkSnapshot(
            internalIp = internalIp,
            dnsList = dnsList,
            ssid = ssid,
        )
    }

    private fun getInternalIp(): String {
        val internalIp = NetworkUtils.getInternalIpAddress()
        return if (internalIp.isNotBlank()) internalIp else NetworkUtils.getFallbackIpAddress()
    }

    private suspend fun queryConnStatus(showStartingToast: Boolean): Boolean {
        val startParams = startParamsProvider()
        val result = configFetcher.fetchConnStatus()
        // A failed query that does not require a disconnect returns false, so the caller carries
        // on with its sync.
        if (result.code != 0 && !result.requiresDisconnect) {
            return false
        }
        return onConnStatus(startParams, result, showStartingToast)
    }

    // ── Sync ─────────────────────────────────────────────────────────────

    private suspend fun refresh(reason: ZtnaRefreshReason) {
        val reasonText = reason.name
        // When start params are missing or the tunnel is not running, the method returns without
        // arming a timer, so periodic refresh waits for another trigger.
        if (startParamsProvider() == null) {
            SdkUtils.bracketTag(TAG)
            return
        }
        if (!tgwOperator.isRunning()) {
            SdkUtils.bracketTag(TAG)
            return
        }
        // If the status callback handles the result, the sync is skipped entirely.
        if (queryConnStatus(showStartingToast = true)) {
            return
        }
        val startedAt = System.currentTimeMillis()
        val snapshot = collectNetworkSnapshot()
        SdkUtils.logInfo(TAG," (ztna) [ZTNA][sync] start reason=$reasonText ${ZtnaRuntimeSyncLogFormatter.snapshotSummary(snapshot)}")
        // DNS is applied before the skip decision, so local DNS stays current even when the rest
        // of the sync is skipped.
        if (networkRefreshGate.shouldUpdateLocalDns(snapshot)) {
            tgwOperator.updateLocalDnsServers(snapshot.dnsList)
            SdkUtils.logInfo(TAG," (ztna) [ZTNA][sync] local dns =${snapshot.dnsList}")
            SdkUtils.logInfo(TAG," (ztna) [ZTNA][sync] local dns updated reason=$reasonText dnsCount=${snapshot.dnsList.size}")
        }
        if (ZtnaRefreshDecision.fromSnapshot(snapshot).shouldSkip) {
            SdkUtils.bracketTag(TAG)
            // Network-triggered rounds leave the existing timer running instead of restarting it.
            if (reason != ZtnaRefreshReason.NETWORK_CHANGED) {
                scheduleNextTimer()
            }
            return
        }

        // Each fetch is independent; null data leaves the tunnel's previous value in place.
        val settingResult = configFetcher.fetchSetting()
        val setting = settingResult.data
        val settingUpdated = setting != null
        if (setting != null) {
            tgwOperator.updateTGWSetting(setting)
        }

        val serverResult = configFetcher.fetchServerList(
            snapshot.dnsList,
            listOf(snapshot.internalIp),
            snapshot.ssid
        )
        val serverResp = serverResult.data
        // The result of updateServers is clamped to zero, and an empty response is not applied at
        // all.
        val serverCount = if (serverResp != null && serverResp.total > 0) {
            max(tgwOperator.updateServers(serverResp), 0)
        } else {
            0
        }

        val trafficConfig = configFetcher.fetchTrafficConfig(
            snapshot.dnsList,
            listOf(snapshot.internalIp),
            snapshot.ssid
        ).data
        if (trafficConfig != null) {
            tgwOperator.updateRoutingPolicy(trafficConfig)
        }

        // The token is re-read from the cookie store every round and always pushed to the tunnel.
        val jwt = AppConfig.getInstance().getCookie("ztna-token")?.value.orEmpty()
        tgwOperator.updateJwt(jwt)

        val speedTestNotifyRet = if (
            ZtnaSpeedTestNotifyDecision.shouldNotifyAfterRefresh(
                reason,
                true,
            )
        ) {
            tgwOperator.notifySpeedTest(
                reason = reasonText,
                serverCount = serverCount,
            ).also { ret ->
                val message = " (ztna) [ZTNA][sync] speed test notified reason=$reasonText ret=$ret serverCount=$serverCount settingUpdated=$settingUpdated trafficConfigUpdated=${trafficConfig != null}"
                // A zero return is logged as info; any other value is logged as an error.
                if (ret == 0) {
                    SdkUtils.logInfo(TAG, message)
                } else {
                    SdkUtils.logError(TAG, message, null)
                }
            }
        } else {
            null
        }

        val costMs = System.currentTimeMillis() - startedAt
        // Recorded only after a complete round, so the gate's later comparisons use what was
        // actually applied.
        networkRefreshGate.recordAppliedSnapshot(snapshot)
        SdkUtils.logInfo(TAG," (ztna) [ZTNA][sync] done reason=$reasonText costMs=$costMs serverCount=$serverCount settingUpdated=$settingUpdated trafficConfigUpdated=${trafficConfig != null} speedTestNotified=${speedTestNotifyRet != null} speedTestRet=$speedTestNotifyRet dnsCount=${snapshot.dnsList.size}")
        if (reason != ZtnaRefreshReason.NETWORK_CHANGED) {
            scheduleNextTimer()
        }
    }

    // ── Timer & Network ──────────────────────────────────────────────────

    private fun registerNetworkCallback() {
        // A registration failure is logged and swallowed; the worker then relies on the timer
        // alone.
        runCatching {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        }.onFailure { error ->
            SdkUtils.logError(TAG," (ztna) registerNetworkCallback error", error)
        }
    }

    private fun scheduleNextTimer() {
        // Cancelling first keeps at most one pending timer.
        timerJob?.cancel()
        val delayMs = refreshScheduler.nextIntervalMs()
        SdkUtils.bracketTag(TAG)
        timerJob = scope.launch {
            delay(delayMs)
            // stop() may run during the delay, so started is checked again before sending.
            if (isActive && started) {
                refreshChannel.trySend(ZtnaRefreshReason.TIMER)
            }
        }
    }

    @Synchronized
    private fun triggerNetworkChangedRefresh() {
        if (!started) return
        // Example: callbacks at 0 s, 0.5 s and 1.2 s leave only the last job, which fires at 3.2
        // s.
        networkDebounceJob?.cancel()
        networkDebounceJob = scope.launch {
            delay(NETWORK_REFRESH_DEBOUNCE_MS)
            if (isActive && started) {
                val snapshot = collectNetworkSnapshot()
                // A snapshot the gate considers already handled sends no refresh.
                if (networkRefreshGate.shouldSkip(snapshot)) {
                    val snapshotSummary = ZtnaRuntimeSyncLogFormatter.snapshotSummary(snapshot)
                    SdkUtils.bracketTag(TAG)
                    return@launch
                }
                SdkUtils.logInfo(TAG," (ztna) [ZTNA][sync] network changed reason=NETWORK_CHANGED ${ZtnaRuntimeSyncLogFormatter.snapshotSummary(snapshot)}")
                refreshChannel.trySend(ZtnaRefreshReason.NETWORK_CHANGED)
            }
        }
    }

    private fun unregisterNetworkCallback() {
        runCatching {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }.onFailure { error ->
            SdkUtils.logError(TAG," (ztna) unregisterNetworkCallback error", error)
        }
    }

    companion object {
        private const val TAG = "ZtnaRuntimeSyncWorker"
        /**
         * The quiet period a network change must hold before it triggers a refresh.
         */
        private const val NETWORK_REFRESH_DEBOUNCE_MS = 2_000L
    }
}
