/*
 * Binder-facing manager that starts and stops the tgw tunnel through the service's tgwOperator and
 * relays status events to registered remote callbacks. Start, stop, shutdown, hotspot disconnects
 * and conn/status polls are serialized on lifecycleMutex. The identity of currentParams acts as a
 * generation token, so results tied to an older params object are dropped. A successful startTgw
 * sets currentParams, then starts the runtime sync worker and the hotspot scheduler, and every
 * stop path tears both down and clears currentParams. The worker reports back through
 * handleConnStatus, which may stop tgw by disposition and then broadcasts the result.
 */
package com.bytedance.topgo.base.vpn.ztna

import android.os.RemoteCallbackList
import android.os.RemoteException
import com.bytedance.topgo.bean.ZtnaConnStatusBean
import com.bytedance.topgo.bean.ZtnaStartParams
import com.bytedance.topgo.bean.ZtnaStartResult
import com.bytedance.topgo.bean.ZtnaStatusInfo
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.HotspotListener
import unnamed.HotspotScheduler
import unnamed.VpnConfigKV
import unnamed.SdkUtils

/**
 * ZtnaManager 接口实现，管理 RemoteCallbackList 回调
 */
internal class ZtnaManagerImpl(
    private val service: ZtnaVpnService,
) : ZtnaManager.Stub() {

    /**
     * Set only after a successful start and cleared by every stop path. It is compared by
     * reference (!==), so a new start with an equal-looking params object still counts as a new
     * lifecycle.
     */
    private var currentParams: ZtnaStartParams? = null
    private val lifecycleMutex = Mutex()
    private val callbacks = RemoteCallbackList<IZtnaCallback>()
    private val vpnConfigKV = VpnConfigKV()

    /**
     * Code of the last forced disconnect. It is reset to 0 by each startTgw and copied into
     * getStatus results.
     */
    @Volatile
    private var dispositionCode: Int = 0

    @Volatile
    private var hotspotScheduler: HotspotScheduler? = null

    /**
     * SupervisorJob keeps one failing refresh coroutine from cancelling the others. The scope is
     * cancelled only in shutdownProcess.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile
    private var shuttingDown: Boolean = false

    /**
     * Built on first use. The worker reads currentParams through a lambda, shares lifecycleMutex
     * and reports each poll into handleConnStatus.
     */
    private val runtimeSyncWorker by lazy {
        ZtnaRuntimeSyncWorker(
            service.applicationContext,
            service.tgwOperator.configFetcherForRuntimeSync(),
            service.tgwOperator,
            { currentParams },
            lifecycleMutex,
            ::handleConnStatus,
        )
    }

    /**
     * beginBroadcast and finishBroadcast must always be paired, hence the finally. A
     * RemoteException from one client is logged and the loop continues with the rest.
     */
    private fun broadcast(action: (IZtnaCallback) -> Unit) {
        val count = callbacks.beginBroadcast()
        try {
            for (i in 0 until count) {
                try {
                    action(callbacks.getBroadcastItem(i))
                } catch (e: RemoteException) {
                    SdkUtils.logError(TAG, " (ztna) broadcast callback failed", e)
                }
            }
        } finally {
            callbacks.finishBroadcast()
        }
    }


    /**
     * 处理 conn/status 轮询结果
     * @return true 表示已按处置结果断开连接
     */
    private fun handleConnStatus(
        params: ZtnaStartParams?,
        result: ZtnaFetchResult<ZtnaConnStatusBean>,
        allowDisconnect: Boolean,
    ): Boolean {
        // Drops stale results. For example, a poll started for params A that returns after
        // stopTgw, or after a new start with params B, is ignored and returns false.
        if (shuttingDown || currentParams !== params) {
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA][disposition] decision.drop code=${result.code} generation=${params?.generation ?: 0L} shuttingDown=$shuttingDown")
            return false
        }
        val status = result.data ?: ZtnaConnStatusBean()
        // Disconnect only when the caller allows it, the result demands it, params is non-null and
        // tgw is still running. A null params gives false through the elvis.
        val requiresDisconnect = allowDisconnect && result.requiresDisconnect && params?.let {
            service.tgwOperator.isRunning() } ?: false
        SdkUtils.logInfo(TAG, " (ztna) [ZTNA][disposition] decision " + "code=${result.code} generation=${params?.generation ?: 0L} " + "allowDisconnect=$allowDisconnect disconnected=$requiresDisconnect")
        // 即使不主动 stopTgw，也要更新 status 通知。
        ZtnaConnectionNoticeState.update(
            code = result.code,
            disconnected = requiresDisconnect,
            kickTaskId = status.kickTaskId,
            disabledExpiredAt = status.expiredAt,
        )
        if (requiresDisconnect) {
            // Order matters: record the code for getStatus, stop the scheduler and worker, and
            // clear currentParams so late callbacks are dropped. Only then is tgw stopped.
            dispositionCode = result.code
            stopHotspotScheduler()
            runtimeSyncWorker.stop()
            currentParams = null
            try {
                // A failure is logged and swallowed so the broadcast below still reaches clients.
                service.tgwOperator.stopByDisposition(status.kickTaskId)
            } catch (e: Exception) {
                SdkUtils.logError(TAG, " (ztna) stop by conn/status failed", e)
            }
        }
        SdkUtils.logInfo(TAG, " (ztna) [ZTNA][disposition] callback.send code=${result.code} generation=${params?.generation ?: 0L} disconnected=$requiresDisconnect")
        broadcast { callback ->
            callback.onConnectionStatusChanged(result.code, status, requiresDisconnect, params?.generation ?: 0L)
        }
        return requiresDisconnect
    }

    /**
     * Invoked by the scheduler's listener with the params captured when that scheduler started.
     */
    private fun handleHotspotDetected(params: ZtnaStartParams?) {
        SdkUtils.logInfo(TAG, " (ztna) [+] handleHotspotDetected: stop tgw by hotspot")
        withLifecycle {
            // 只接受与当前启动生命周期绑定的热点检测结果，避免上一次 start 遗留的定时器误停新连接。
            if (params == null || currentParams !== params) {
                return@withLifecycle
            }
            stopHotspotScheduler()
            runtimeSyncWorker.stop()
            currentParams = null
            try {
                service.tgwOperator.stop()
            } catch (e: Exception) {
                SdkUtils.logError(TAG, " (ztna) handleHotspotDetected: stop tgw failed", e)
            }
            notifyDisconnected(ZtnaDisconnectReason.HotspotDetected.INSTANCE)
        }
    }

    private fun notifyDisconnected(reason: ZtnaDisconnectReason) {
        broadcast { callback -> callback.onDisconnected(reason.code, reason.msg) }
    }

    private fun startHotspotScheduler() {
        // Idempotent: while a scheduler exists, a repeated start is a no-op.
        if (hotspotScheduler != null) return
        // 热点检测开关由服务端下发，默认关闭
        val mmkv = MMKV.mmkvWithID("vpn_config")
        val enabled = mmkv.decodeBool("vpn_disable_hotspot", false)
        if (!enabled) {
            SdkUtils.logInfo(TAG, " (ztna) hotspot detection disabled by server config, skip start")
            return
        }
        // Captured so a later detection is checked against the lifecycle that created this
        // scheduler.
        val params = currentParams
        val listener = object : HotspotListener {
            override fun onHotspotDetected() {
                handleHotspotDetected(params)
            }
        }
        val scheduler = HotspotScheduler("ZtnaManagerImpl", listener)
        scheduler.start()
        hotspotScheduler = scheduler
    }

    private fun stopHotspotScheduler() {
        hotspotScheduler?.stop()
        hotspotScheduler = null
    }

    /**
     * 处理 vpn 生命周期加锁，保证同一时刻只有一个生命周期操作在执行。
     */
    private fun <T> withLifecycle(action: suspend () -> T): T {
        // Blocks the calling binder thread until the mutex is taken and the action finishes. Mutex
        // is not reentrant, so an action must never call withLifecycle again.
        return runBlocking(Dispatchers.IO) {
            lifecycleMutex.withLock { action() }
        }
    }

    override fun getStatus(): ZtnaStatusInfo {
        // Read without the lifecycle lock. The tgw status is returned with the latest disposition
        // code attached.
        return service.tgwOperator.getStatus().also {
            it.dispositionCode = dispositionCode
        }
    }

    override fun refreshConnectionStatus(allowDisconnect: Boolean) {
        // Fire-and-forget: the call returns before the poll runs. shuttingDown is rechecked under
        // the lock because shutdown may begin after launch.
        scope.launch {
            lifecycleMutex.withLock {
                if (shuttingDown) return@withLock
                runtimeSyncWorker.requestConnStatus(allowDisconnect)
            }
        }
    }

    override fun registerCallback(callback: IZtnaCallback?) {
        if (callback == null) return
        callbacks.register(callback)
        SdkUtils.logInfo(TAG, " (ztna) [+] registerCallback")
    }

    override fun shutdownProcess() {
        SdkUtils.logInfo(TAG, " (ztna) [+] shutdownProcess")
        // The flag is set and the scope cancelled before waiting on the lock, so queued refreshes
        // and late conn/status results are dropped.
        service.startProcessExitWatchdog()
        shuttingDown = true
        scope.cancel()
        // The first stop happens immediately without the lock. The second, inside the lock, runs
        // after any in-flight lifecycle operation and catches a scheduler or worker it may have
        // started.
        stopHotspotScheduler()
        runtimeSyncWorker.stop()
        withLifecycle {
            stopHotspotScheduler()
            runtimeSyncWorker.stop()
            val hadRunningParams = currentParams != null
            currentParams = null
            if (hadRunningParams) {
                service.tgwOperator.stop()
            } else {
                service.tgwOperator.forceStop()
            }
        }
        service.exitProcess()
    }

    override fun startTgw(params: ZtnaStartParams): ZtnaStartResult {
        SdkUtils.logInfo(TAG, " (ztna) [+] startTgw params=$params")
        return withLifecycle {
            if (shuttingDown) {
                return@withLifecycle ZtnaStartResult.localFailure(
                    -1,
                    "process_shutdown",
                )
            }
            // Cleared before starting so a code from the previous session is not reported for the
            // new one.
            dispositionCode = 0
            try {
                val result = service.tgwOperator.start(params)
                if (result.isSuccess) {
                    // Setting this before starting the worker and scheduler lets them bind their
                    // results to this lifecycle.
                    currentParams = params
                    // 启动成功后启动 runtime sync worker，处理 conn/status 调度。
                    runtimeSyncWorker.start()
                    // 热点检测开关为服务端下发，启动成功后开始检测热点状态
                    startHotspotScheduler()
                } else {
                    currentParams = null
                }
                result
            } catch (e: Exception) {
                // Any exception becomes a local failure result rather than crossing the binder
                // boundary.
                currentParams = null
                SdkUtils.logError(TAG, " (ztna) [-] startTgw failed", e)
                ZtnaStartResult.localFailure(
                    -1,
                    "manager",
                    e.message ?: "startTgw failed",
                )
            }
        }
    }

    override fun stopTgw(): Int {
        SdkUtils.logInfo(TAG, " (ztna) [+] stopTgw")
        // Stopped once here without waiting, then again under the lock in case a concurrent
        // startTgw created new ones meanwhile.
        stopHotspotScheduler()
        runtimeSyncWorker.stop()
        return withLifecycle {
            stopHotspotScheduler()
            runtimeSyncWorker.stop()
            val hadRunningParams = currentParams != null
            currentParams = null
            // 缺少缓存参数时退化为 forceStop 清理残留 tgw。
            if (hadRunningParams) {
                // The operator's own result code is returned to the remote caller.
                service.tgwOperator.stop()
            } else {
                service.tgwOperator.forceStop()
            }
        }
    }

    override fun unregisterCallback(callback: IZtnaCallback?) {
        if (callback == null) return
        callbacks.unregister(callback)
        SdkUtils.logInfo(TAG, " (ztna) [+] unregisterCallback")
    }

    /**
     * Not serialized with lifecycle operations: the token goes straight to tgwOperator, whose
     * result code is returned.
     */
    override fun updateJwt(jwt: String): Int {
        SdkUtils.logInfo(TAG, " (ztna) [+] updateJwt")
        return service.tgwOperator.updateJwt(jwt)
    }

    companion object {
        private const val TAG = "ZtnaManagerImpl"
    }
}
