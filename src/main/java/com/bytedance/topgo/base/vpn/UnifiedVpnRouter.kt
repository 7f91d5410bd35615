/*
 * Routes VPN requests between a wrapped WireGuard operator and a ZTNA proxy service reached over a
 * binder, choosing the path for each connect, disconnect, status query and mode or node selection.
 * Shared fields activeProtocol, pendingProtocol and ztnaConnecting track where the proxy stands. A
 * counter in ztnaOperationGeneration is captured by each asynchronous step and checked again
 * later, so work that a newer operation has superseded stops without touching state. Proxy starts
 * run on IO coroutines under ztnaLifecycleMutex and report back on the main thread through
 * callbacks and EventBus events. Pure helpers in the companion object turn the current state into
 * a SelectionAction, so that logic can be tested alone.
 */
package com.bytedance.topgo.base.vpn

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.widget.Toast
import androidx.annotation.StringRes
import com.bytedance.topgo.TopGoApplication
import unnamed.DpopRegistrationResult
import com.bytedance.topgo.base.dpop.DpopRegistrationState
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.ztna.ZtnaCallbackBridge
import com.bytedance.topgo.base.vpn.ztna.ZtnaCommunicate
import com.bytedance.topgo.base.vpn.ztna.ZtnaConfigFetcher
import com.bytedance.topgo.base.vpn.ztna.ZtnaConnectionAuthorizer
import com.bytedance.topgo.base.vpn.ztna.ZtnaConnectionNoticeState
import com.bytedance.topgo.base.vpn.ztna.ZtnaControlPlaneRequest
import com.bytedance.topgo.base.vpn.ztna.ZtnaFallbackReason
import com.bytedance.topgo.base.vpn.ztna.ZtnaFetchResult
import com.bytedance.topgo.base.vpn.ztna.ZtnaManager
import com.bytedance.topgo.base.vpn.ztna.ZtnaModeDecision
import com.bytedance.topgo.base.vpn.ztna.ZtnaSettingManager
import com.bytedance.topgo.base.vpn.ztna.ZtnaUserPreference
import com.bytedance.topgo.base.vpn.ztna.ZtnaVpnService
import com.bytedance.topgo.base.vpn.ztna.requiresDisconnect
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.ZtnaConnStatusBean
import com.bytedance.topgo.bean.ZtnaSettingBean
import com.bytedance.topgo.bean.ZtnaStartParams
import com.bytedance.topgo.bean.ZtnaStartResult
import com.bytedance.topgo.bean.ZtnaStatusInfo
import com.bytedance.topgo.event.VpnConFailEvent
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ApiClient
import unnamed.AppSupport
import unnamed.DpopRegistration
import unnamed.DpopReporter
import unnamed.DurationFormatter
import unnamed.ToastUtils
import unnamed.ValueCallback
import unnamed.VpnConnectSuccessEvent
import unnamed.VpnDispositionEvent
import unnamed.VpnModeChangeEvent
import unnamed.VpnPrefs
import unnamed.VpnStatusEvent
import unnamed.WidgetVpnConnectRejectedEvent
import unnamed.SdkUtils
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Implements IVpnOperator by passing non-proxy work to wireGuardOperator and running the proxy
 * path itself. The constructor is private, so every caller goes through getInstance and shares one
 * set of protocol flags, one generation counter and one binder connection.
 */
class UnifiedVpnRouter private constructor(
    internal val wireGuardOperator: VpnOperatorImplKt,
    internal val ztnaSettingManager: ZtnaSettingManager
) : IVpnOperator {
    /**
     * Only read in this class for the warning that applySelectionChange logs when it drops a
     * duplicate request.
     */
    enum class ChangeSource {
        HOME_DIALOG,
        VPN_SETTING_PAGE,
        LEGACY_MODE_API,
        LEGACY_NODE_API,
        LEGACY_SELECTION_API
    }

    /**
     * applySelectionChangeInternal reads targetMode and the three changed flags. For a non-proxy
     * target with trigger SELECTION, those flags choose between a mode change and a node change.
     */
    data class VpnSelectionChangeRequest(
        val source: ChangeSource,
        val targetMode: FinalVpnProtocol,
        val targetNodeName: String?,
        val modeChanged: Boolean,
        val nodeChanged: Boolean,
        val exportChanged: Boolean
    )

    /**
     * Says when a caller's callback settles for each SelectionAction. It can settle at once, after
     * a VpnModeChangeEvent (as applyWireGuardModeChange waits for), or after a connect success or
     * failure event (as reconnectWireGuardAndWaitForResult waits for).
     */
    enum class CallbackCompletionStrategy {
        IMMEDIATE,
        WAIT_VPN_MODE_EVENT,
        WAIT_VPN_CONNECTION_EVENT
    }

    /**
     * Values come from resolveSelectionAction, and resolveCallbackCompletionStrategy maps each one
     * to a completion strategy.
     */
    enum class SelectionAction { // 模式 / 节点切换决策结果
        // 保留并应用 WireGuard 模式变更
        APPLY_WG_MODE,
        // 保留并应用 WireGuard 节点变更
        APPLY_WG_NODE,
        // 只保存代理选择，不立即拉起代理
        APPLY_PROXY_SELECTION_ONLY,
        // 重新拉起代理连接，以应用新的配置
        RESTART_PROXY,
        // 穿透模式先关闭，再按新配置启动代理
        SWITCH_WG_TO_PROXY,
        // 当前没有代理连接，直接拉起代理
        START_PROXY,
        // 代理切回穿透模式
        SWITCH_PROXY_TO_WG,
        // 已经处于目标代理配置，不做额外动作
        ALREADY_IN_PROXY
    }

    /**
     * For a non-proxy target with no proxy in progress, MODE and NODE force APPLY_WG_MODE and
     * APPLY_WG_NODE. SELECTION, the only trigger applySelectionChangeInternal passes, lets the
     * changed flags decide.
     */
    enum class SelectionTrigger {
        MODE,
        NODE,
        SELECTION
    }

    /**
     * Keeps three outcomes of one start call apart, so connectZtnaWithRetry can retry IPC failures
     * only. Success means the service returned a result, which may still be a failure result, as
     * with disabledZtnaStart.
     */
    sealed class ZtnaStartAttempt {
        data class Success(val value: ZtnaStartResult) : ZtnaStartAttempt()
        object NoService : ZtnaStartAttempt()
        data class Failure(
            val error: Exception,
            val isIpcError: Boolean
        ) : ZtnaStartAttempt()
    }

    companion object {
        private const val TAG = "UnifiedVpnRouter"

        /**
         * Written only inside the synchronized block in getInstance. Being volatile lets the
         * unlocked first read see a fully published instance.
         */
        @Volatile
        private var instance: UnifiedVpnRouter? = null

        /**
         * Double-checked lazy singleton. The two flags reach VpnOperatorImplKt only on the first
         * call; later calls return the existing router whatever arguments they pass.
         */
        fun getInstance(isAutoConnectDisabled: Boolean, isAlwaysConnectDisabled: Boolean): UnifiedVpnRouter {
            return instance ?: synchronized(this) {
                instance ?: UnifiedVpnRouter(
                    VpnOperatorImplKt.getInstance(isAutoConnectDisabled, isAlwaysConnectDisabled),
                    ZtnaSettingManager.getInstance()
                ).also { instance = it }
            }
        }

        /** The WireGuard-to-proxy switch once WireGuard answered its disconnect (unnamed.MultiCallback 10). */
        @JvmStatic
        fun startProxyOrFail(callback: ValueCallback<Any?>, router: UnifiedVpnRouter, disconnected: Boolean) {
            if (!disconnected) {
                callback.onResult(false)
            } else {
                router.startProxyWithoutPermission(callback)
            }
        }

        /** A VPN connection status query result, applied on the main thread (unnamed.ActionRunnable 27). */
        @JvmStatic
        fun applyVpnConnectionResult(router: UnifiedVpnRouter, result: VpnConnectionStatusQuery.Result) {
            router.applyVpnConnectionResult(result)
        }

        /** applySelectionChange's one-shot final callback (unnamed.AgreementCallback's default kind). */
        @JvmStatic
        fun releaseSelectionApplying(
            responded: AtomicBoolean,
            router: UnifiedVpnRouter,
            callback: ValueCallback<Boolean>?,
            success: Boolean
        ) {
            if (!responded.compareAndSet(false, true)) return
            router.selectionApplying = false
            callback?.onResult(success)
        }

        /** Whether a DPoP recovery still belongs to this connection attempt (unnamed.DpopSignTask 2). */
        @JvmStatic
        fun matchesZtnaConnectionAttempt(router: UnifiedVpnRouter, attempt: Any?, hsmErrorSnapshot: Any?): Boolean =
            attempt != null && router.matchesZtnaConnectionAttempt(attempt, hsmErrorSnapshot)

        /** The ZTNA binder connected (unnamed.CallbackDispatcher's default kind). */
        @JvmStatic
        fun handleZtnaManager(manager: ZtnaManager): Any {
            SdkUtils.logInfo(TAG, "[+] ztna binder connected")
            return Unit
        }

        /**
         * Always builds a connected proxy event. A connectedSince of zero or less means no start
         * time, so the duration is a fixed zero string. Example: connectedSince 10000 and nowMs
         * 75000 hand 65000 ms to DurationFormatter.
         */
        private fun buildProxyStatusEventInternal(
            status: ZtnaStatusInfo,
            nodeName: String,
            nowMs: Long
        ): VpnStatusEvent {
            val durationItem = if (status.connectedSince > 0L) {
                DurationFormatter.format(nowMs - status.connectedSince)
            } else {
                "00:00:00"
            }
            return VpnStatusEvent(
                true,
                nodeName,
                FinalVpnProtocol.PROXY.vpnMode.mode,
                status.sendQps,
                status.receiveQps,
                durationItem
            )
        }

        /**
         * Fixes the node name to "Auto" and sets now one second after connectedSince, so with a
         * positive connectedSince the formatter always gets 1000 ms and the result does not depend
         * on the clock.
         */
        internal fun buildProxyStatusEventForTest(status: ZtnaStatusInfo): VpnStatusEvent {
            return buildProxyStatusEventInternal(
                status = status,
                nodeName = "Auto",
                nowMs = status.connectedSince + 1000L
            )
        }

        /**
         * The exhaustive when has no else branch, so adding a SelectionAction forces a decision
         * here at compile time.
         */
        internal fun resolveCallbackCompletionStrategy(action: SelectionAction): CallbackCompletionStrategy {
            return when (action) {
                SelectionAction.APPLY_WG_MODE -> CallbackCompletionStrategy.WAIT_VPN_MODE_EVENT
                SelectionAction.SWITCH_PROXY_TO_WG -> CallbackCompletionStrategy.WAIT_VPN_CONNECTION_EVENT
                SelectionAction.APPLY_WG_NODE,
                SelectionAction.APPLY_PROXY_SELECTION_ONLY,
                SelectionAction.RESTART_PROXY,
                SelectionAction.SWITCH_WG_TO_PROXY,
                SelectionAction.START_PROXY,
                SelectionAction.ALREADY_IN_PROXY -> CallbackCompletionStrategy.IMMEDIATE
            }
        }

        internal fun resolveConnectTarget(decision: ZtnaModeDecision): FinalVpnProtocol = decision.finalProtocol

        /**
         * A proxy target checks, in order: proxy in progress with nodeChanged gives RESTART_PROXY;
         * proxy in progress alone gives ALREADY_IN_PROXY; WireGuard in progress gives
         * SWITCH_WG_TO_PROXY; otherwise only the selection is saved. For a non-proxy target, a
         * running proxy always wins with SWITCH_PROXY_TO_WG. Under SELECTION, flags
         * (true,false,false) give APPLY_WG_MODE and flags (false,true,true) give APPLY_WG_NODE.
         * exportChanged only matters for non-proxy targets.
         */
        internal fun resolveSelectionAction(
            trigger: SelectionTrigger,
            targetProtocol: FinalVpnProtocol,
            isProxyInProgress: Boolean,
            isWireGuardInProgress: Boolean,
            modeChanged: Boolean = false,
            nodeChanged: Boolean = false,
            exportChanged: Boolean = false
        ): SelectionAction {
            return if (targetProtocol.isProxy) {
                when {
                    isProxyInProgress && nodeChanged -> SelectionAction.RESTART_PROXY
                    isProxyInProgress -> SelectionAction.ALREADY_IN_PROXY
                    isWireGuardInProgress -> SelectionAction.SWITCH_WG_TO_PROXY
                    else -> SelectionAction.APPLY_PROXY_SELECTION_ONLY
                }
            } else {
                when {
                    isProxyInProgress -> SelectionAction.SWITCH_PROXY_TO_WG
                    trigger == SelectionTrigger.MODE -> SelectionAction.APPLY_WG_MODE
                    trigger == SelectionTrigger.NODE -> SelectionAction.APPLY_WG_NODE
                    modeChanged && !nodeChanged && !exportChanged -> SelectionAction.APPLY_WG_MODE
                    else -> SelectionAction.APPLY_WG_NODE
                }
            }
        }

        /**
         * WireGuard modes appear only when vpnStatus is 0. Split-only offers SPLIT alone. Sorting
         * by ordinal makes the order follow the enum declaration, not insertion. Example: (0,
         * false, true) gives FULL, SPLIT and PROXY in enum order; a nonzero vpnStatus with proxy
         * disabled gives an empty list.
         */
        internal fun resolveSupportedVpnModes(
            vpnStatus: Int,
            vpnSplitOnly: Boolean,
            proxyEnable: Boolean
        ): List<FinalVpnProtocol> {
            val modes = ArrayList<FinalVpnProtocol>()
            if (vpnStatus == 0) {
                if (vpnSplitOnly) {
                    modes.add(FinalVpnProtocol.SPLIT)
                } else {
                    modes.add(FinalVpnProtocol.FULL)
                    modes.add(FinalVpnProtocol.SPLIT)
                }
            }
            if (proxyEnable) {
                modes.add(FinalVpnProtocol.PROXY)
            }
            return modes.sortedBy { mode -> mode.ordinal }
        }

        /**
         * Called after a successful proxy start, so the WireGuard poller stops and only the proxy
         * poller runs.
         */
        internal fun stopWireGuardStatusQueryOnProxyActivated(
            wireGuardOperator: IVpnOperator
        ) {
            wireGuardOperator.stopStatusQuery()
        }

        /**
         * Retries the ZTNA start once after an IPC error.
         */
        internal fun shouldRetryZtnaStartAfterIpcError(
            isIpcError: Boolean,
            retriedAfterIpcError: Boolean
        ): Boolean {
            return isIpcError && !retriedAfterIpcError
        }

        /**
         * pollZtnaStatus always passes statusRunning false because it has already returned for a
         * running status, so the result comes down to whether a proxy connect is still in flight.
         */
        internal fun shouldSuppressDisconnectedStatus(
            ztnaConnecting: Boolean,
            statusRunning: Boolean
        ): Boolean {
            return ztnaConnecting && !statusRunning
        }
    }

    /**
     * The generation in effect when the proxy connect asked for VPN permission.
     * handleZtnaPermissionResult checks it, so a permission result that arrives after a newer
     * operation is ignored.
     */
    private var pendingPermissionGeneration: Long = 0L
    private val ztnaUserPreference = ZtnaUserPreference()
    /**
     * Stops ztnaStatusRunnable being posted twice. The runnable checks this flag again before it
     * reschedules, so clearing it ends the loop even if a run is already queued.
     */
    private var isPollingZtna = false
    /**
     * Set from the failing stage in buildZtnaRecoveryFailEvent and read by reportZtnaFailureCode.
     * It holds the last value until the next failure event replaces it, and an unknown stage sets
     * it to null, which turns reporting off.
     */
    private var ztnaFailureUri: String? = null

    /**
     * True from the moment a proxy connect is committed (launchProxyStart, or the permission
     * request in connectVpn) until launchProxyStartResult or a rejection clears it. isConnecting
     * and pollZtnaStatus read it.
     */
    internal var ztnaConnecting = false
    /**
     * Becomes PROXY only after a successful start for the current generation, and is cleared by
     * every disconnect, failure and non-proxy connect.
     */
    internal var activeProtocol: FinalVpnProtocol? = null
    /**
     * The protocol a connect is heading for. onActivityResult reads it to decide who owns a
     * permission result, so it must be PROXY before the permission activity returns.
     */
    internal var pendingProtocol: FinalVpnProtocol? = null
    /**
     * Set by applySelectionChange and cleared by its wrapped callback. While set, further
     * selection changes and widget connects are rejected.
     */
    @Volatile
    private var selectionApplying = false

    private val appContext = TopGoApplication.instance
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Binder death only raises ztnaProcessResetRequired. The next connectZtna sees the flag and
     * shuts down the old process before starting again.
     */
    internal val ztnaCommunicate = ZtnaCommunicate(
        appContext,
        object : ZtnaCommunicate.Callback {
            override fun onBinderDied() {
                ztnaProcessResetRequired.set(true)
            }
        },
        { manager: ZtnaManager -> logZtnaBinderConnected(manager) }
    )
    /**
     * Held by the whole of connectZtna and by refreshZtnaConnectionStatus, so a status refresh
     * waits for an in-flight start and the two never overlap on the binder.
     */
    private val ztnaLifecycleMutex = Mutex()
    /**
     * Every connect, disconnect, restart, logout and destroy increments this. Example: a proxy
     * connect captures 5 and the user then disconnects, making it 6; when the connect's IO work
     * finishes, isCurrentZtnaOperation(5) is false, so its callback gets false and the shared
     * flags are left alone.
     */
    private val ztnaOperationGeneration = AtomicLong(0L)
    /**
     * Set whenever the running proxy process may belong to an older operation or has lost its
     * binder. connectZtna will not start until the process has been shut down, and only a
     * confirmed shutdown clears the flag.
     */
    internal val ztnaProcessResetRequired = AtomicBoolean(false)
    /**
     * An identity token replaced by resetZtnaDpopRecovery. A failure event's recovery check
     * matches only while the same token is current, so any new connect or selection change makes
     * an older recovery inapplicable.
     */
    @Volatile
    private var ztnaConnectionAttempt = Any()
    private val vpnStatusQuery = VpnConnectionStatusQuery()
    /**
     * reportZtnaFailureCode is handed in as the reporter. resetZtnaDpopRecovery feeds it code 0,
     * and buildZtnaRecoveryFailEvent feeds it the real failure code.
     */
    internal val ztnaDpopRecovery = DpopVpnRecovery(
        dpopRecovery,
        ::reportZtnaFailureCode
    )

    /**
     * These three are read once at construction, refreshed only by updateSupportVpnModeState, and
     * used by getSupportVpnMode and bindServiceIfNeed.
     */
    private var vpnStatus: Int = AppSupport.getVpnStatus()
    private var vpnSplitOnly: Boolean = MMKV.mmkvWithID("setting_pfs").decodeBool("vpn_split_only", false)
    private var proxyEnable: Boolean = ZtnaSettingManager.getInstance().cachedSetting?.proxyEnable ?: false

    /**
     * nowMs defaults to the wall clock; passing it in lets the duration be checked with fixed
     * numbers.
     */
    internal fun buildProxyStatusEvent(
        status: ZtnaStatusInfo,
        node: String,
        nowMs: Long = System.currentTimeMillis()
    ): VpnStatusEvent {
        return buildProxyStatusEventInternal(status, node, nowMs)
    }

    /**
     * Picks serverCode when it is nonzero and rc otherwise; for example, serverCode 0 and rc 7
     * give 7. A session ticket snapshot is taken under the registration lock only for recovery
     * errors. Without a snapshot, the recovery check given to the event can never match.
     */
    internal fun buildZtnaRecoveryFailEvent(
        result: ZtnaStartResult,
        attempt: Any
    ): VpnConFailEvent {
        val code = result.serverCode.takeIf { it != 0 } ?: result.rc
        val hsmErrorSnapshot = if (DpopVpnRecovery.isRecoveryError(code)) {
            val registration = DpopRegistration.getStateHolder()
            synchronized(registration.lock) { registration.sessionTicket }
        } else {
            null
        }
        // Set before ztnaDpopRecovery.onError runs, so any report made through
        // reportZtnaFailureCode during that call uses this result's stage.
        ztnaFailureUri = when (result.stage) {
            "traffic_config" -> "/api/network/v1/ztna/traffic/config"
            "authorize" -> "/api/network/v1/ztna/conn/update"
            "server_list" -> "/api/network/v1/ztna/cluster/list"
            else -> null
        }
        return buildZtnaStartFailEvent(
            result,
            ztnaDpopRecovery.onError(code)
        ) {
            matchesZtnaConnectionAttempt(attempt, hsmErrorSnapshot)
        }
    }

    /**
     * Fails when a newer attempt replaced the token or no snapshot was taken. Otherwise it
     * compares the registration's current session ticket by reference, under the same lock, with
     * the one captured when the failure happened.
     */
    internal fun matchesZtnaConnectionAttempt(attempt: Any, hsmErrorSnapshot: Any?): Boolean {
        if (ztnaConnectionAttempt !== attempt || hsmErrorSnapshot == null) {
            return false
        }
        val registration = DpopRegistration.getStateHolder()
        return synchronized(registration.lock) { registration.sessionTicket === hsmErrorSnapshot }
    }

    /**
     * Steps in order: stale generation check, disabled device check, old-process shutdown,
     * authorization, then a start with one IPC retry. The finally block undoes the authorization
     * unless the start succeeded and is still current. Holding ztnaLifecycleMutex throughout keeps
     * refreshZtnaConnectionStatus from running in between.
     */
    private suspend fun connectZtna(generation: Long): ZtnaStartResult {
        ztnaLifecycleMutex.withLock {
            if (!isCurrentZtnaOperation(generation)) {
                return ZtnaStartResult.localFailure(-1, "superseded", "ZTNA operation superseded")
            }
            if (ZtnaConnectionNoticeState.isDeviceDisabled()) {
                return disabledZtnaStart()
            }
            // A start after a binder death, or during a shutdown, must first wait for the old
            // process to exit. If it does not exit, the start fails with stage process_shutdown
            // instead of talking to a half-dead service.
            if ((ztnaProcessResetRequired.get() || ztnaCommunicate.isShutdownInProgress()) &&
                !ztnaCommunicate.shutdownProcessAndAwaitDeath()
            ) {
                return ZtnaStartResult.localFailure(-1, "process_shutdown", "Old ZTNA process did not exit")
            }
            // Cleared only once any needed shutdown has gone through, so an early return above
            // leaves the flag set for the next try.
            ztnaProcessResetRequired.set(false)

            val requests = ZtnaControlPlaneRequest()
            val authorizer = ZtnaConnectionAuthorizer(requests::update)
            val isCurrent = { isCurrentZtnaOperation(generation) }
            // Both the authorizer and the MFA step get isCurrent, so a newer operation can cut
            // authorization short instead of waiting for it to finish.
            val authorizationResult = authorizer.authorize(isCurrent) {
                VpnMfaAdapter.instance.awaitZtna(generation, isCurrent)
            }
            // Stage authorize makes buildZtnaRecoveryFailEvent point ztnaFailureUri at the
            // connection update endpoint.
            if (authorizationResult.code != 0) {
                return ZtnaStartResult.failure(21621004, "authorize", authorizationResult)
            }
            // kickTaskId is captured before the current-check so the revoke in finally can pass it
            // even when the result is replaced.
            var kickTaskId: String? = null
            var success = false
            try {
                if (!isCurrent()) {
                    return supersededZtnaStart()
                }
                var result = connectZtnaWithRetry(generation, retriedAfterIpcError = false)
                kickTaskId = result.connStatus?.kickTaskId
                success = result.isSuccess
                // Even a successful start becomes superseded if the generation moved during the
                // call. Since isCurrent is then false, the finally block revokes the authorization
                // too.
                if (!isCurrent()) {
                    result = supersededZtnaStart()
                }
                return result
            } finally {
                // Undo the authorization unless the start succeeded for the current operation.
                if (!success || !isCurrent()) {
                    // NonCancellable lets the revoke finish even when the surrounding coroutine is
                    // being cancelled.
                    withContext(NonCancellable) {
                        authorizer.reportOffline(kickTaskId)
                    }
                }
            }
        }
    }

    /**
     * Recursion is at most two deep because the second call passes retriedAfterIpcError true.
     * Example: a DeadObjectException on the first call clears the binder and retries; a second IPC
     * failure returns a local failure with stage binder_dead, and a non-IPC exception gives stage
     * ipc.
     */
    private fun connectZtnaWithRetry(
        generation: Long,
        retriedAfterIpcError: Boolean
    ): ZtnaStartResult {
        if (!isCurrentZtnaOperation(generation)) {
            return supersededZtnaStart()
        }
        ensureZtnaServiceBound()
        // The wait gets a current-check so it can stop once superseded. The generation is checked
        // again afterwards because the wait may have returned for that reason.
        val manager = ztnaCommunicate.awaitServiceReady { isCurrentZtnaOperation(generation) }
        if (!isCurrentZtnaOperation(generation)) {
            return supersededZtnaStart()
        }
        return when (val attempt = startZtnaOnce(manager, generation)) {
            is ZtnaStartAttempt.Success -> attempt.value
            ZtnaStartAttempt.NoService -> ZtnaStartResult.localFailure(
                -1,
                "service_bind",
                "ZTNA service unavailable"
            )
            is ZtnaStartAttempt.Failure -> {
                SdkUtils.logError(TAG, "connectZtna failed", attempt.error)
                if (shouldRetryZtnaStartAfterIpcError(
                        isIpcError = attempt.isIpcError,
                        retriedAfterIpcError = retriedAfterIpcError
                    )
                ) {
                    SdkUtils.logInfo(TAG, " (ztna) retry connectZtna after ipc error")
                    // Drop the dead binder before retrying.
                    ztnaCommunicate.clearDeadBinder()
                    connectZtnaWithRetry(
                        generation = generation,
                        retriedAfterIpcError = true
                    )
                } else {
                    ZtnaStartResult.localFailure(
                        -1,
                        if (attempt.isIpcError) "binder_dead" else "ipc",
                        attempt.error.message ?: "connectZtna failed"
                    )
                }
            }
        }
    }

    /**
     * Builds a failure result and never contacts the service; connectZtna and startZtnaOnce both
     * return it when the device is marked disabled.
     */
    private fun disabledZtnaStart(): ZtnaStartResult {
        return ZtnaStartResult.failure(
            21621004,
            "conn_status",
            ZtnaFetchResult<Any>(
                code = 12200058
            )
        )
    }

    /**
     * A stale generation returns true and does nothing. An exception counts as not cleaned. The
     * reset flag is cleared only on a confirmed shutdown. Shared state is cleared only if this is
     * still the current operation, and the disconnected event goes through mainHandler because
     * this runs on IO.
     */
    private fun disconnectZtna(generation: Long): Boolean {
        if (!isCurrentZtnaOperation(generation)) {
            return true
        }
        val cleaned = try {
            ztnaCommunicate.shutdownProcessAndAwaitDeath()
        } catch (exception: Exception) {
            SdkUtils.logError(TAG, "disconnectZtna failed", exception)
            false
        }
        if (cleaned) {
            ztnaProcessResetRequired.set(false)
        }
        if (cleaned && isCurrentZtnaOperation(generation)) {
            activeProtocol = null
            ztnaConnecting = false
            stopZtnaStatusQuery()
            mainHandler.post {
                postProxyDisconnectedStatus()
            }
        }
        return cleaned
    }

    /**
     * Same zero-traffic shape as the disconnected event in pollZtnaStatus, tagged with the proxy
     * mode and the selected proxy node.
     */
    private fun postProxyDisconnectedStatus() {
        val nodeName = getProxyDisplayNodeName()
        EventBus.getDefault().post(
            VpnStatusEvent(
                false,
                nodeName,
                FinalVpnProtocol.PROXY.vpnMode.mode,
                0.0,
                0.0,
                "00:00:00"
            )
        )
    }

    /**
     * startService comes first and a failure there is only logged, so binding is still tried.
     * Binding happens only when there is no manager or its binder is dead, which avoids duplicate
     * binds.
     */
    private fun ensureZtnaServiceBound() {
        try {
            appContext.startService(Intent(appContext, ZtnaVpnService::class.java))
        } catch (exception: Exception) {
            SdkUtils.logError(TAG, "start ztna service failed", exception)
        }
        val manager: ZtnaManager? = ztnaCommunicate.ztnaManager
        if (manager?.asBinder()?.isBinderAlive != true) {
            ztnaCommunicate.bindZtnaService()
        }
    }

    /**
     * On the main looper it hands itself to an IO coroutine and returns, so the pool eviction
     * never blocks the UI. It runs before each proxy connect and again after a successful one.
     */
    private fun evictAccountConnectionsForProxyStart(reason: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            GlobalScope.launch(Dispatchers.IO) {
                evictAccountConnectionsForProxyStart(reason)
            }
            return
        }

        try {
            ApiClient.instance.evictAllConnections()
            SdkUtils.logInfo(TAG, "evict AccountRequest connection pool for Proxy VPN, reason=$reason")
        } catch (exception: Exception) {
            SdkUtils.logError(TAG, "evict AccountRequest connection pool failed, reason=$reason", exception)
        }
    }

    private fun getCurrentWireGuardMode(): VpnInfoBean.VpnMode = VpnPrefs.getMode()

    internal fun getProxyDisplayNodeName(): String = ztnaUserPreference.selectedNode.nodeName

    /**
     * Null means no bound manager or a failed call. Callers compare isRunning against true, so
     * null counts as not running.
     */
    private fun getZtnaStatusOrNull(): ZtnaStatusInfo? {
        val status: ZtnaStatusInfo? = try {
            ztnaCommunicate.ztnaManager?.getStatus()
        } catch (exception: Exception) {
            SdkUtils.logError(TAG, "get ztna status failed", exception)
            null
        }
        return status
    }

    /**
     * Only SETTING_UNAVAILABLE has an effect, a warning log; every other reason, including null,
     * does nothing.
     */
    private fun handleDecisionSideEffect(reason: ZtnaFallbackReason?) {
        when (reason) {
            ZtnaFallbackReason.SETTING_UNAVAILABLE -> {
                SdkUtils.logWarn(TAG, "ztna setting unavailable, fallback to WireGuard temporarily")
            }
            else -> Unit
        }
    }

    /**
     * Uses the generation saved when permission was requested, not the current counter, so a
     * result for a superseded connect is dropped. On denial, the flags that connectVpn set are
     * rolled back, a hint is shown, and a failure event with null fields is posted.
     */
    private fun handleZtnaPermissionResult(resultCode: Int) {
        val permissionGeneration = pendingPermissionGeneration
        if (!isCurrentZtnaOperation(permissionGeneration)) return
        if (resultCode == Activity.RESULT_OK) {
            launchProxyStart(permissionGeneration, null, "before_connect_ztna_after_permission")
        } else {
            ztnaConnecting = false
            pendingProtocol = null
            ToastUtils.show(Toast.LENGTH_SHORT, appContext.getString(R.string.vpn_permission_allow_hint))
            EventBus.getDefault().post(VpnConFailEvent(null, null, null))
        }
    }

    internal fun isCurrentZtnaOperation(generation: Long): Boolean {
        return ztnaOperationGeneration.get() == generation
    }

    private fun isProxyProtocol(protocol: FinalVpnProtocol?): Boolean {
        return protocol != null && protocol.isProxy
    }

    private fun isZtnaIpcError(exception: Exception): Boolean {
        return exception is DeadObjectException || exception is RemoteException
    }

    /**
     * The flags are set on the calling thread before the coroutine starts, so isConnecting and
     * pollZtnaStatus see the connect at once. The token captured here travels with the result, and
     * the generation is checked on entry, on IO, after connectZtna, and again on main in
     * launchProxyStartResult.
     */
    internal fun launchProxyStart(
        generation: Long,
        callback: ValueCallback<Boolean>?,
        reason: String
    ) {
        if (!isCurrentZtnaOperation(generation)) {
            notifySuperseded(callback)
            return
        }
        if (rejectDisabledProxyStart(callback)) {
            return
        }
        resetZtnaDpopRecovery()
        val attempt = ztnaConnectionAttempt
        pendingProtocol = FinalVpnProtocol.PROXY
        activeProtocol = null
        ztnaConnecting = true

        GlobalScope.launch(Dispatchers.IO) {
            if (!isCurrentZtnaOperation(generation)) {
                notifySuperseded(callback)
                return@launch
            }
            evictAccountConnectionsForProxyStart(reason)
            val result = connectZtna(generation)
            if (!isCurrentZtnaOperation(generation)) {
                notifySuperseded(callback)
                return@launch
            }
            // Metrics are reported only for a result that is still current, so superseded starts
            // are not counted.
            ZtnaMetricManager.INSTANCE.reportConnectionStatus(result)
            if (result.isSuccess) {
                evictAccountConnectionsForProxyStart("after_connect_ztna_success")
            }
            withContext(Dispatchers.Main) {
                LaunchProxyStartResultHandler(this@UnifiedVpnRouter, generation, callback, result, attempt).execute()
            }
        }
    }

    /**
     * Runs on the main thread. A success activates proxy polling and stops WireGuard polling; a
     * failure posts the fail event carrying the token captured when the start was launched.
     */
    private fun launchProxyStartResult(
        generation: Long,
        callback: ValueCallback<Boolean>?,
        result: ZtnaStartResult,
        attempt: Any
    ) {
        if (!isCurrentZtnaOperation(generation)) {
            notifySuperseded(callback)
            return
        }
        ztnaConnecting = false
        pendingProtocol = null
        if (result.isSuccess) {
            activeProtocol = FinalVpnProtocol.PROXY
            stopWireGuardStatusQueryOnProxyActivated(wireGuardOperator)
            startZtnaStatusQuery()
            callback?.onResult(true)
        } else {
            activeProtocol = null
            EventBus.getDefault().post(buildZtnaRecoveryFailEvent(result, attempt))
            callback?.onResult(false)
        }
    }

    /**
     * A superseded operation always settles with false, posted to the main thread so callers see
     * the same thread as for normal results; a null callback gets nothing.
     */
    private fun notifySuperseded(callback: ValueCallback<Boolean>?) {
        if (callback != null) {
            mainHandler.post { callback.onResult(false) }
        }
    }

    /**
     * The MFA adapter is told the new value at once, so MFA work for older generations is
     * invalidated before anything else runs.
     */
    private fun nextZtnaOperationGeneration(): Long {
        val generation = ztnaOperationGeneration.incrementAndGet()
        VpnMfaAdapter.instance.invalidateZtna(generation)
        return generation
    }

    /**
     * A running status posts a connected event with traffic and duration. A non-running status
     * during a connect in flight posts nothing, so the UI does not flash disconnected while the
     * proxy starts. Otherwise a disconnected event is posted.
     */
    private fun pollZtnaStatus() {
        val status = getZtnaStatusOrNull()
        val mode = FinalVpnProtocol.PROXY.vpnMode.mode
        val nodeName = getProxyDisplayNodeName()
        if (status != null && status.isRunning) {
            EventBus.getDefault().post(buildProxyStatusEvent(status, nodeName))
            return
        }
        // pendingProtocol counts too, so the window between asking for permission and
        // launchProxyStart also hides disconnected events.
        val proxyActive = ztnaConnecting || pendingProtocol == FinalVpnProtocol.PROXY
        if (shouldSuppressDisconnectedStatus(
                ztnaConnecting = proxyActive,
                statusRunning = false
            )
        ) {
            SdkUtils.logInfo(TAG, "suppress ztna disconnected status while proxy is still connecting")
            return
        }
        EventBus.getDefault().post(
            VpnStatusEvent(
                false,
                nodeName,
                mode,
                0.0,
                0.0,
                "00:00:00"
            )
        )
    }

    /**
     * The subscriber is registered before the reconnect, so an event posted during the call is not
     * missed. A direct non-true result unregisters it and fails at once; otherwise a connect
     * success or failure event settles the callback.
     */
    internal fun reconnectWireGuardAndWaitForResult(callback: ValueCallback<Boolean>) {
        val subscriber = VpnConnectionResultSubscriber(callback)
        EventBus.getDefault().register(subscriber)
        try {
            wireGuardOperator.reconnectVpnWithoutPermission { connected ->
                if (connected != true) {
                    if (EventBus.getDefault().isRegistered(subscriber)) {
                        EventBus.getDefault().unregister(subscriber)
                    }
                    callback.onResult(false)
                }
            }
        } catch (exception: Exception) {
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber)
            }
            SdkUtils.logError(TAG, "reconnectWireGuardAndWaitForResult failed", exception)
            callback.onResult(false)
        }
    }

    private fun refreshVpnConnectionStatusResult(
        result: VpnConnectionStatusQuery.Result
    ) {
        // Results from vpnStatusQuery are applied on the main thread.
        mainHandler.post {
            applyVpnConnectionResult(result)
        }
    }

    /**
     * Login is checked again because the query result comes back later. For the code that
     * handleVpnDispositionNotification also sends here, the operator's manager is asked to
     * disconnect if disabled, and a missing binder is only logged. A VpnDispositionEvent(false) is
     * always posted.
     */
    private fun applyVpnConnectionResult(result: VpnConnectionStatusQuery.Result) {
        if (!VpnConnectionState.isLoggedIn()) return
        if (result.code == 10220024) {
            try {
                wireGuardOperator.readyManager()?.disconnectIfDisabled()
            } catch (exception: RemoteException) {
                SdkUtils.logWarn(TAG, "VPN disable Binder unavailable")
            }
        }
        if (result.accessRestored) {
            refreshVpnLocation()
        }
        EventBus.getDefault().post(VpnDispositionEvent(false))
    }

    /**
     * Used when no live child-process binder exists. A stale generation drops the result. Nonzero
     * codes that do not require a disconnect are ignored. Missing data becomes an empty bean, and
     * the notice state is updated before the bridge posts, with a current-check.
     */
    private suspend fun refreshZtnaConnectionStatusInMainProcess(generation: Long) {
        val result = ZtnaConfigFetcher().fetchConnStatus()
        if (!isCurrentZtnaOperation(generation)) {
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA][disposition] query.result.drop generation=$generation code=${result.code}")
            return
        }
        if (result.code != 0 && !result.requiresDisconnect) {
            return
        }
        val status = result.data ?: ZtnaConnStatusBean()
        ZtnaConnectionNoticeState.update(
            result.code,
            false,
            status.kickTaskId,
            status.expiredAt
        )
        ZtnaCallbackBridge.postConnStatus(
            result.code,
            status,
            false,
            generation
        ) { isCurrentZtnaOperation(generation) }
    }

    /**
     * Rolls back the connect flags and fails the callback when the device is marked disabled for
     * the proxy; returns true so callers stop. The rollback matters because connectVpn calls this
     * after the flags may already be set.
     */
    private fun rejectDisabledProxyStart(callback: ValueCallback<Boolean>? = null): Boolean {
        if (!ZtnaConnectionNoticeState.isDeviceDisabled()) return false
        ToastUtils.show(getVpnDisabledToastMessageRes(FinalVpnProtocol.PROXY))
        ztnaConnecting = false
        pendingProtocol = null
        EventBus.getDefault().post(
            VpnConFailEvent(
                ConnStatus.ConnStatusOther,
                12200058,
                null
            )
        )
        callback?.onResult(false)
        return true
    }

    /**
     * A missing binder is only logged, so a disposition notice never throws into its caller.
     */
    private fun requestVpnConnectionReport() {
        try {
            wireGuardOperator.readyManager()?.requestConnectionReport()
        } catch (exception: RemoteException) {
            SdkUtils.logWarn(TAG, "VPN report Binder unavailable")
        }
    }

    /**
     * A fresh token makes any earlier recovery check fail, and onError(0) resets the recovery
     * helper before a new attempt.
     */
    private fun resetZtnaDpopRecovery() {
        ztnaConnectionAttempt = Any()
        ztnaDpopRecovery.onError(0)
    }

    /**
     * A new generation invalidates earlier proxy work, and the reset flag makes sure the next
     * connectZtna shuts the process down if this disconnect does not. The restart reuses this
     * generation so the whole chain is checked as one operation.
     */
    private fun restartProxy(callback: ValueCallback<Boolean>?) {
        val generation = nextZtnaOperationGeneration()
        ztnaProcessResetRequired.set(true)
        GlobalScope.launch(Dispatchers.IO) {
            val cleaned = disconnectZtna(generation)
            withContext(Dispatchers.Main) {
                restartProxyAfterDisconnect(generation, callback, cleaned)
            }
        }
    }

    /**
     * A failed shutdown gives false without starting, so no new process is started while the old
     * one may still be alive.
     */
    private fun restartProxyAfterDisconnect(
        generation: Long,
        callback: ValueCallback<Boolean>?,
        cleaned: Boolean
    ) {
        if (!isCurrentZtnaOperation(generation)) {
            notifySuperseded(callback)
            return
        }
        if (!cleaned) {
            callback?.onResult(false)
            return
        }
        launchProxyStart(generation, callback, "restart_proxy")
    }

    private fun startProxyWithoutPermission(callback: ValueCallback<Boolean>?) {
        val generation = nextZtnaOperationGeneration()
        launchProxyStart(generation, callback, "before_connect_ztna")
    }

    /**
     * Checks the disabled state again because it can change during authorization; that result
     * comes wrapped as Success. The generation is stamped into the start parameters alongside the
     * settings.
     */
    private fun startZtnaOnce(manager: ZtnaManager?, generation: Long): ZtnaStartAttempt {
        if (ZtnaConnectionNoticeState.isDeviceDisabled()) {
            return ZtnaStartAttempt.Success(disabledZtnaStart())
        }
        if (manager == null) return ZtnaStartAttempt.NoService
        return try {
            val params: ZtnaStartParams = ztnaSettingManager.buildStartParams()
            params.generation = generation
            ZtnaStartAttempt.Success(manager.startTgw(params))
        } catch (exception: Exception) {
            ZtnaStartAttempt.Failure(
                error = exception,
                isIpcError = isZtnaIpcError(exception)
            )
        }
    }

    /**
     * The first run is posted right away and then repeats through ztnaStatusRunnable.
     */
    internal fun startZtnaStatusQuery() {
        if (isPollingZtna) return
        isPollingZtna = true
        mainHandler.post(ztnaStatusRunnable)
    }

    private fun stopZtnaStatusQuery() {
        isPollingZtna = false
        mainHandler.removeCallbacks(ztnaStatusRunnable)
    }

    private fun supersededZtnaStart(): ZtnaStartResult {
        return ZtnaStartResult.localFailure(
            -1,
            "superseded",
            "ZTNA operation superseded"
        )
    }

    /**
     * Reports nothing until a failure event has set a URI for a known stage.
     */
    private fun reportZtnaFailureCode(code: Int) {
        ztnaFailureUri?.let { uri ->
            DpopReporter.reportDpopKeyFailure(
                DpopRegistration.getStoredPublicKey(),
                uri,
                code.toString()
            )
        }
    }

    private fun logZtnaBinderConnected(manager: ZtnaManager) {
        SdkUtils.logInfo(TAG, "[+] ztna binder connected")
    }

    /**
     * One-shot listener: the first connect success or failure event unregisters it and settles the
     * callback. Any VpnConFailEvent posted elsewhere also settles it as false.
     */
    internal class VpnConnectionResultSubscriber(
        private val callback: ValueCallback<Boolean>
    ) {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onVpnConnectSuccess(event: VpnConnectSuccessEvent) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
            callback.onResult(true)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onVpnConnectFail(event: VpnConFailEvent) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
            callback.onResult(false)
        }
    }

    /**
     * One-shot listener for the next VpnModeChangeEvent; it passes on the event's success flag.
     */
    internal class VpnModeChangeSubscriber(
        private val callback: ValueCallback<Boolean>
    ) {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onVpnModeChange(event: VpnModeChangeEvent) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
            callback.onResult(event.success)
        }
    }

    /**
     * Rejects a disabled target mode, then a concurrent change, before any state changes. The
     * wrapped callback lets only the first result through, clears selectionApplying and then calls
     * the caller. A synchronous exception settles it as false.
     */
    fun applySelectionChange(
        request: VpnSelectionChangeRequest,
        callback: ValueCallback<Boolean>? = null
    ) {
        if (rejectDisabledVpnModeSwitch(request.targetMode)) {
            callback?.onResult(false)
            return
        }
        if (selectionApplying) {
            SdkUtils.logWarn(TAG, "selection applying, drop duplicate request from ${request.source}")
            callback?.onResult(false)
            return
        }
        resetZtnaDpopRecovery()
        selectionApplying = true
        val responded = AtomicBoolean(false)
        val finalCallback = ValueCallback<Boolean> { success ->
            if (!responded.compareAndSet(false, true)) return@ValueCallback
            selectionApplying = false
            callback?.onResult(success)
        }
        try {
            applySelectionChangeInternal(request, finalCallback)
        } catch (exception: Exception) {
            SdkUtils.logError(TAG, "applySelectionChange failed", exception)
            finalCallback.onResult(false)
        }
    }

    /**
     * Proxy counts as in progress if it is connecting, marked active, or reported running by the
     * service, which also covers a proxy that the local flags do not track. WireGuard counts only
     * when connected.
     */
    private fun applySelectionChangeInternal(
        request: VpnSelectionChangeRequest,
        callback: ValueCallback<Boolean>
    ) {
        when (
            resolveSelectionAction(
                trigger = SelectionTrigger.SELECTION,
                targetProtocol = request.targetMode,
                isProxyInProgress = ztnaConnecting || isProxyProtocol(activeProtocol) ||
                    getZtnaStatusOrNull()?.isRunning == true,
                isWireGuardInProgress = wireGuardOperator.isConnected(),
                modeChanged = request.modeChanged,
                nodeChanged = request.nodeChanged,
                exportChanged = request.exportChanged
            )
        ) {
            SelectionAction.APPLY_WG_MODE -> applyWireGuardModeChange(callback)
            SelectionAction.APPLY_WG_NODE -> wireGuardOperator.changeVpnNode(callback)
            SelectionAction.APPLY_PROXY_SELECTION_ONLY -> {
                // With nothing connected the choice is just confirmed: the mode change event is
                // posted so listeners refresh, without starting the proxy.
                EventBus.getDefault().post(VpnModeChangeEvent(true))
                callback.onResult(true)
            }
            SelectionAction.RESTART_PROXY -> restartProxy(callback)
            // The proxy starts only after WireGuard confirms the disconnect; a refused disconnect
            // fails the change and leaves WireGuard as it is.
            SelectionAction.SWITCH_WG_TO_PROXY -> {
                wireGuardOperator.disconnectVpnWithCallBack { disconnected ->
                    if (!disconnected) {
                        callback.onResult(false)
                    } else {
                        startProxyWithoutPermission(callback)
                    }
                }
            }
            SelectionAction.START_PROXY -> startProxyWithoutPermission(callback)
            // Same shape as restartProxy: new generation and reset flag, shutdown on IO, then a
            // WireGuard reconnect on main if the shutdown went through and is still current.
            SelectionAction.SWITCH_PROXY_TO_WG -> {
                val generation = nextZtnaOperationGeneration()
                ztnaProcessResetRequired.set(true)
                GlobalScope.launch(Dispatchers.IO) {
                    val disconnected = disconnectZtna(generation)
                    withContext(Dispatchers.Main) {
                        applySelectionChangeAfterDisconnect(generation, callback, disconnected)
                    }
                }
            }
            SelectionAction.ALREADY_IN_PROXY -> callback.onResult(true)
        }
    }

    /**
     * Runs on main after the proxy shutdown. A stale generation settles as superseded, a failed
     * shutdown gives false, and otherwise WireGuard reconnects and settles on its connection
     * event.
     */
    private fun applySelectionChangeAfterDisconnect(
        generation: Long,
        callback: ValueCallback<Boolean>,
        disconnected: Boolean
    ) {
        if (!isCurrentZtnaOperation(generation)) {
            notifySuperseded(callback)
            return
        }
        if (!disconnected) {
            callback.onResult(false)
            return
        }
        reconnectWireGuardAndWaitForResult(callback)
    }

    /**
     * Registering before changeVpnMode lets the mode event settle the callback. If the call
     * throws, the listener is removed and the change fails at once.
     */
    private fun applyWireGuardModeChange(callback: ValueCallback<Boolean>) {
        val subscriber = VpnModeChangeSubscriber(callback)
        EventBus.getDefault().register(subscriber)
        try {
            wireGuardOperator.changeVpnMode()
        } catch (exception: Exception) {
            if (EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber)
            }
            SdkUtils.logError(TAG, "applyWireGuardModeChange failed", exception)
            callback.onResult(false)
        }
    }

    /**
     * VpnService.prepare returns null once permission is granted, so the proxy service is started
     * and bound only then.
     */
    override fun bindService(activity: Activity) {
        wireGuardOperator.bindService(activity)
        // Bind the ztna service only once VPN permission is granted.
        if (VpnService.prepare(activity) == null) {
            ensureZtnaServiceBound()
        }
    }

    /**
     * Binds WireGuard only when vpnStatus allows it and its binder is dead, and the proxy binder
     * only when the proxy is enabled and not alive.
     */
    fun bindServiceIfNeed(activity: Activity) {
        if (vpnStatus == 0 && wireGuardOperator.isBindNotAlive()) {
            wireGuardOperator.bindService(activity)
        }
        if (proxyEnable) {
            val manager: ZtnaManager? = ztnaCommunicate.ztnaManager
            if (manager?.asBinder()?.isBinderAlive != true) {
                ztnaCommunicate.bindZtnaService()
            }
        }
    }

    /**
     * Flags (true,false,false) with no callback: a non-proxy target with no proxy in progress
     * gives APPLY_WG_MODE.
     */
    override fun changeVpnMode() {
        val finalProtocol = ztnaSettingManager.resolveModeDecision(
            getCurrentWireGuardMode()
        ).finalProtocol
        applySelectionChange(
            VpnSelectionChangeRequest(
                source = ChangeSource.LEGACY_MODE_API,
                targetMode = finalProtocol,
                targetNodeName = VpnPrefs.getNode(),
                modeChanged = true,
                nodeChanged = false,
                exportChanged = false
            ),
            null
        )
    }

    /**
     * Flags (false,true,true): a non-proxy target gives APPLY_WG_NODE, and a running proxy target
     * gives RESTART_PROXY.
     */
    override fun changeVpnNode(callback: ValueCallback<Boolean>) {
        val finalProtocol = ztnaSettingManager.resolveModeDecision(
            getCurrentWireGuardMode()
        ).finalProtocol
        applySelectionChange(
            VpnSelectionChangeRequest(
                source = ChangeSource.LEGACY_NODE_API,
                targetMode = finalProtocol,
                targetNodeName = VpnPrefs.getNode(),
                modeChanged = false,
                nodeChanged = true,
                exportChanged = true
            ),
            callback
        )
    }

    /**
     * A widget connect is rejected if anything is connecting, connected, applying, pending proxy
     * or saved in proxy mode. After the decision is resolved on IO, it is checked again because
     * state may have changed; the decision must also match the saved mode.
     */
    fun connectVpn(
        activity: Activity,
        callback: VpnOperatorImplKt.OnPermissionCallback,
        widgetConnectActionId: String?
    ) {
        if (widgetConnectActionId == null) {
            connectVpn(activity, callback)
            return
        }
        // Only a WireGuard connection may start from a widget action.
        if (isConnecting || isConnected() || selectionApplying || isProxyProtocol(pendingProtocol) ||
            getCurrentWireGuardMode().mode == VpnInfoBean.VpnMode.PROXY.mode
        ) {
            connectVpnReject(widgetConnectActionId)
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            val connectMode = getCurrentWireGuardMode()
            val decision = withContext(Dispatchers.IO) {
                ztnaSettingManager.resolveModeDecision(connectMode)
            }
            if (isConnecting || isConnected() || selectionApplying ||
                decision.finalProtocol.isProxy ||
                decision.finalProtocol.vpnMode.mode != connectMode.mode ||
                getCurrentWireGuardMode().mode != connectMode.mode
            ) {
                connectVpnReject(widgetConnectActionId)
            } else {
                resetZtnaDpopRecovery()
                wireGuardOperator.connectVpn(activity, callback, widgetConnectActionId)
            }
        }
    }

    /**
     * A new generation invalidates earlier proxy work before the decision is resolved, and a stale
     * decision is dropped. A WireGuard target saves the mode only when it differs. A proxy target
     * stores the generation and asks for permission, whose result comes back through
     * onActivityResult.
     */
    override fun connectVpn(
        activity: Activity,
        callback: VpnOperatorImplKt.OnPermissionCallback
    ) {
        resetZtnaDpopRecovery()
        val invalidateCurrentZtna =
            ztnaConnecting || isProxyProtocol(pendingProtocol)
        // A proxy connect still in flight may own the running process, so the next start must shut
        // it down first.
        if (invalidateCurrentZtna) {
            ztnaProcessResetRequired.set(true)
        }
        val generation = nextZtnaOperationGeneration()
        GlobalScope.launch(Dispatchers.Main) {
            val currentMode = getCurrentWireGuardMode()
            // Resolve the decision with ZTNA settings off the main thread.
            val decision = withContext(Dispatchers.IO) {
                ztnaSettingManager.resolveModeDecision(currentMode)
            }
            if (!isCurrentZtnaOperation(generation)) return@launch
            SdkUtils.logInfo(TAG, "connectVpn decision: $decision")
            handleDecisionSideEffect(decision.fallbackReason)
            val targetProtocol = resolveConnectTarget(decision)
            when (targetProtocol) {
                FinalVpnProtocol.FULL, FinalVpnProtocol.SPLIT -> {
                    pendingProtocol = targetProtocol
                    activeProtocol = null
                    ztnaConnecting = false
                    stopZtnaStatusQuery()
                    if (VpnPrefs.getMode().mode != targetProtocol.vpnMode.mode) {
                        VpnPrefs.saveMode(targetProtocol.vpnMode)
                    }
                    wireGuardOperator.connectVpn(activity, callback)
                }
                FinalVpnProtocol.PROXY -> {
                    if (rejectDisabledProxyStart()) return@launch
                    pendingPermissionGeneration = generation
                    pendingProtocol = FinalVpnProtocol.PROXY
                    activeProtocol = null
                    ztnaConnecting = true
                    requestVpnPermission(activity, callback)
                }
            }
        }
    }

    private fun connectVpnReject(widgetConnectActionId: String) {
        EventBus.getDefault().post(WidgetVpnConnectRejectedEvent(widgetConnectActionId))
    }

    /**
     * Bumping the generation turns any in-flight proxy step into a no-op before the binder is
     * unbound.
     */
    override fun destroy() {
        resetZtnaDpopRecovery()
        nextZtnaOperationGeneration()
        stopStatusQuery()
        wireGuardOperator.destroy()
        ztnaCommunicate.unbindZtnaService()
    }

    /**
     * When the proxy might own the connection, only the proxy is shut down, on IO; otherwise
     * WireGuard disconnects. The reset flag follows the same test, so a WireGuard-only disconnect
     * clears it.
     */
    override fun disconnectVpn() {
        val connectionMayBeOwned = ztnaConnecting ||
            isProxyProtocol(pendingProtocol) ||
            isProxyProtocol(activeProtocol) ||
            getZtnaStatusOrNull()?.isRunning == true
        val generation = nextZtnaOperationGeneration()
        ztnaProcessResetRequired.set(connectionMayBeOwned)
        pendingProtocol = null
        if (connectionMayBeOwned) {
            GlobalScope.launch(Dispatchers.IO) { disconnectZtna(generation) }
        } else {
            wireGuardOperator.disconnectVpn()
        }
    }

    /**
     * On the proxy path a missing status gives null instead of falling back to WireGuard status.
     */
    val currentStatus: VpnInfoBean? get() {
        val status = getZtnaStatusOrNull()
        return if (isProxyProtocol(activeProtocol) || status?.isRunning == true) {
            if (status != null) ZtnaStatusMapper.INSTANCE.toVpnInfoBean(
                status,
                FinalVpnProtocol.PROXY.vpnMode,
                getProxyDisplayNodeName()
            ) else null
        } else {
            wireGuardOperator.getCurrentStatus()
        }
    }

    val supportVpnMode: List<FinalVpnProtocol> get() {
        return resolveSupportedVpnModes(
            vpnStatus = vpnStatus,
            vpnSplitOnly = vpnSplitOnly,
            proxyEnable = proxyEnable
        )
    }

    /**
     * Example: with FULL, SPLIT and PROXY supported and only PROXY disabled, another mode is still
     * usable, so the proxy-disabled text is chosen; if every supported mode is disabled, the
     * device-wide text wins.
     */
    @StringRes
    fun getVpnDisabledDialogMessageRes(mode: FinalVpnProtocol): Int {
        val modes = supportVpnMode
        val hasAvailableAlternative = modes.any { supported -> !isVpnModeDisabled(supported) }
        if (!hasAvailableAlternative) return R.string.vpn_tips_desc_device_disabled
        return if (mode == FinalVpnProtocol.PROXY) {
            R.string.vpn_tips_desc_proxy_disabled
        } else {
            R.string.vpn_tips_desc_wg_disabled
        }
    }

    /**
     * A message naming one side is shown only when that side alone is disabled and the other side
     * is supported; every other combination falls back to the device-wide text.
     */
    @StringRes
    fun getVpnDisabledNoticeMessageRes(): Int {
        val modes = supportVpnMode
        val wireGuardDisabled = VpnConnectionState.read().disabled
        val ztnaDisabled = ZtnaConnectionNoticeState.isDeviceDisabled()
        if (wireGuardDisabled && !ztnaDisabled && modes.contains(FinalVpnProtocol.PROXY)) {
            return R.string.vpn_tips_desc_wg_disabled
        }
        if (ztnaDisabled && !wireGuardDisabled && modes.any { mode -> mode != FinalVpnProtocol.PROXY }) {
            return R.string.vpn_tips_desc_proxy_disabled
        }
        return R.string.vpn_tips_desc_device_disabled
    }

    @StringRes
    fun getVpnDisabledToastMessageRes(mode: FinalVpnProtocol): Int {
        return if (mode == FinalVpnProtocol.PROXY) {
            R.string.home_fp_vpn_config_tgw_disabled_tips
        } else {
            R.string.home_fp_vpn_config_wg_disabled_tips
        }
    }

    // Dispatches a VPN disposition code sent by the server.
    fun handleVpnDispositionNotification(code: Int) {
        // Logged-out sessions ignore notices. Only the two codes shown are acted on; any other
        // code is just logged.
        if (!VpnConnectionState.isLoggedIn()) return
        when (code) {
            10220023 -> requestVpnConnectionReport()
            10220024 -> refreshVpnConnectionStatus()
            else -> SdkUtils.logWarn(TAG, "Unknown VPN disposition code")
        }
    }

    /**
     * Once the proxy path is chosen, the answer depends on the live service status alone, so an
     * active proxy whose service cannot be reached reports false.
     */
    override fun isConnected(): Boolean {
        val status = getZtnaStatusOrNull()
        return if (isProxyProtocol(activeProtocol) || status?.isRunning == true) {
            status?.isRunning == true
        } else {
            wireGuardOperator.isConnected()
        }
    }

    val isConnecting: Boolean get() = ztnaConnecting || wireGuardOperator.isConnecting()

    fun isVpnModeDisabled(mode: FinalVpnProtocol): Boolean {
        return if (mode == FinalVpnProtocol.PROXY) {
            ZtnaConnectionNoticeState.isDeviceDisabled()
        } else {
            VpnConnectionState.read().disabled
        }
    }

    /**
     * Local state is cleared at once on the calling thread while the proxy shutdown runs on IO.
     * disconnectZtna then skips its own reset because the generation is still current only if
     * nothing newer started. The reset flag is always set here, so the next start checks the
     * process.
     */
    fun logout() {
        vpnStatusQuery.cancel()
        VpnConnectionState.reset()
        resetZtnaDpopRecovery()
        val generation = nextZtnaOperationGeneration()
        val hasZtnaWork =
            ztnaConnecting || isProxyProtocol(pendingProtocol) ||
                isProxyProtocol(activeProtocol) ||
                getZtnaStatusOrNull()?.isRunning == true
        ztnaProcessResetRequired.set(true)
        pendingProtocol = null
        if (hasZtnaWork) {
            GlobalScope.launch(Dispatchers.IO) {
                if (!disconnectZtna(generation)) {
                    SdkUtils.logError(TAG, "logout ztna process timeout", null)
                }
            }
        } else {
            ztnaCommunicate.unbindZtnaService()
        }
        stopStatusQuery()
        activeProtocol = null
        ztnaConnecting = false
        wireGuardOperator.logout()
        ZtnaConnectionNoticeState.reset()
    }

    /**
     * Request code 256 is the one requestVpnPermission uses. It goes to the proxy handler only
     * while a proxy connect is pending; every other result goes to WireGuard.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 256) {
            if (isProxyProtocol(pendingProtocol)) {
                handleZtnaPermissionResult(resultCode)
            } else {
                wireGuardOperator.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            wireGuardOperator.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Posts VpnDispositionEvent(true), while applyVpnConnectionResult posts false. The location
     * refresh happens only for the shown code.
     */
    fun onVpnConnectionDisposed(code: Int) {
        wireGuardOperator.onDisposition()
        if (code == 10220023) {
            refreshVpnLocation()
        }
        EventBus.getDefault().post(VpnDispositionEvent(true))
    }

    fun refreshVpnConnectionStatus() {
        if (!VpnConnectionState.isLoggedIn()) return
        vpnStatusQuery.request { result -> refreshVpnConnectionStatusResult(result) }
    }

    fun refreshVpnLocation() {
        wireGuardOperator.refreshVpnLocation()
    }

    /**
     * The generation is read, not incremented, so a refresh never supersedes a connect, yet is
     * dropped if a newer operation starts first. A live child binder not being shut down handles
     * the refresh; otherwise the main process fetches it. The mutex makes it wait for any
     * connectZtna in progress.
     */
    fun refreshZtnaConnectionStatus(allowDisconnect: Boolean) {
        val generation = ztnaOperationGeneration.get()
        GlobalScope.launch(Dispatchers.IO) {
            ztnaLifecycleMutex.withLock {
                try {
                    if (!isCurrentZtnaOperation(generation)) {
                        SdkUtils.logInfo(TAG, " (ztna) [ZTNA][disposition] query.dispatch.drop generation=$generation")
                        return@withLock
                    }
                    val manager: ZtnaManager? = ztnaCommunicate.ztnaManager
                        ?.takeIf { !ztnaCommunicate.isShutdownInProgress() && it.asBinder().isBinderAlive }
                    SdkUtils.logInfo(
                        TAG,
                        " (ztna) [ZTNA][disposition] query.dispatch generation=$generation " +
                            "target=${if (manager != null) "child" else "main"} allowDisconnect=$allowDisconnect"
                    )
                    if (manager != null) {
                        manager.refreshConnectionStatus(allowDisconnect)
                    } else {
                        refreshZtnaConnectionStatusInMainProcess(generation)
                    }
                } catch (exception: Exception) {
                    SdkUtils.logError(TAG, " (ztna) conn/status request failed", exception)
                }
            }
        }
    }

    /**
     * Only shows the toast and reports the result; the caller decides whether to stop.
     */
    fun rejectDisabledVpnModeSwitch(mode: FinalVpnProtocol): Boolean {
        if (!isVpnModeDisabled(mode)) return false
        ToastUtils.show(getVpnDisabledToastMessageRes(mode))
        return true
    }

    fun requestNodeDetection() {
        wireGuardOperator.requestNodeDetection()
    }

    override fun requestVpnLocation() {
        wireGuardOperator.requestVpnLocation()
    }

    /**
     * With permission already granted, the callback gets the same request code and RESULT_OK that
     * the permission activity would deliver.
     */
    override fun requestVpnPermission(
        activity: Activity,
        callback: VpnOperatorImplKt.OnPermissionCallback
    ) {
        val intent = VpnService.prepare(activity)
        if (intent != null) {
            activity.startActivityForResult(intent, 256)
        } else {
            callback.onActivityResultCallback(256, Activity.RESULT_OK, null)
        }
    }

    /**
     * Exactly one poller runs afterwards: the proxy poller when the proxy is pending, active or
     * running, otherwise the WireGuard one.
     */
    override fun startStatusQuery() {
        SdkUtils.logInfo(TAG, "startStatusQuery")
        if (isProxyProtocol(pendingProtocol) || isProxyProtocol(activeProtocol) || getZtnaStatusOrNull()?.isRunning == true) {
            wireGuardOperator.stopStatusQuery()
            startZtnaStatusQuery()
        } else {
            stopZtnaStatusQuery()
            wireGuardOperator.startStatusQuery()
        }
    }

    /**
     * Stops both pollers, unlike startStatusQuery which always keeps one running.
     */
    override fun stopStatusQuery() {
        isPollingZtna = false
        mainHandler.removeCallbacks(ztnaStatusRunnable)
        wireGuardOperator.stopStatusQuery()
    }

    /**
     * The setting is cached first so proxyEnable reads the new value; if no cached setting
     * remains, proxyEnable becomes false.
     */
    fun updateSupportVpnModeState(vpnStatus: Int, vpnSplitOnly: Boolean, setting: ZtnaSettingBean?) {
        ztnaSettingManager.updateCachedSetting(setting)
        this.vpnStatus = vpnStatus
        this.vpnSplitOnly = vpnSplitOnly
        proxyEnable = ztnaSettingManager.cachedSetting?.proxyEnable ?: false
    }

    /**
     * Polls on the main thread about once a second while isPollingZtna is set; each run
     * reschedules itself only after pollZtnaStatus has finished.
     */
    private val ztnaStatusRunnable = object : Runnable {
        override fun run() {
            pollZtnaStatus()
            if (isPollingZtna) {
                mainHandler.postDelayed(this, 1_000)
            }
        }
    }
}

/**
 * Turns a failed ZTNA start result into a VpnConFailEvent with status ConnStatusOther, taking the
 * server's code, message and action where they are present, and optionally attaches a suspend
 * check that awaits a DPoP registration before deciding whether a native VPN may still be
 * established.
 */
fun buildZtnaStartFailEvent(
    startResult: ZtnaStartResult,
    registration: Deferred<DpopRegistrationResult?>? = null,
    isRecoveryCurrent: () -> Boolean = { true },
): VpnConFailEvent = VpnConFailEvent(
    ConnStatus.ConnStatusOther,
    startResult.serverCode.takeIf { it != 0 } ?: startResult.rc,
    startResult.serverMessage.ifBlank { "" },
    startResult.serverAction.ifBlank { null },
    registration?.let {
        suspend {
            val result = it.await()
            // A bound registration is only demanded when the remote side requires it
            isRecoveryCurrent() &&
                (result == null || !(result.remote.bound && result.remote.enabled) ||
                    result.state == DpopRegistrationState.BOUND)
        }
    } as Function1<*, *>?,
)
