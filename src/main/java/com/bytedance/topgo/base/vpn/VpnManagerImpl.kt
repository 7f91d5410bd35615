/*
 * Implements the VPN service's binder interface. Each connect, change, reconnect or disconnect
 * call gets a generation from the MFA session controller, runs under connectionLock, and rechecks
 * that generation after every blocking step, so a newer request or a server disposition makes
 * older work give up. connectTunnel fetches config, brings the tunnel up through WgaOperator and
 * waits for a handshake; one config error code instead parks the attempt as an MFA challenge,
 * which continueMfa later resumes. Once connected, handler runnables and IO coroutines watch
 * idleness, uptime, intranet reachability, MTU and UDP/TCP health, and may switch protocol, move
 * to another node or disconnect. A timer reports the connection every minute, and a server error
 * on that report can force a disconnect.
 */
package com.bytedance.topgo.base.vpn

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.mfa.VpnMfaSessionController
import com.bytedance.topgo.base.vpn.mfa.WidgetConnectAction
import com.bytedance.topgo.bean.HandshakeStatusBean
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.bean.VpnMfaChallenge
import com.bytedance.topgo.bean.VpnMfaResult
import com.bytedance.topgo.bean.VpnReportBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.utils.NetworkUtils
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.AppNotificationChannel
import unnamed.StateMarkers
import unnamed.TimeoutScheduler
import unnamed.HotspotScheduler
import unnamed.AddressUtils
import unnamed.VpnListUtils
import unnamed.ProtocolDetectStat
import unnamed.VpnApi
import unnamed.VpnConfigKV
import unnamed.VpnPrefs
import unnamed.VpnTipEventKV
import unnamed.AppConfig
import unnamed.SdkUtils
import wireguard.Wireguard

// Binder side of the VPN service: connects and reconnects the tunnel, drives MFA and watches link quality.
class VpnManagerImpl(
        private val vpnService: WgaVpnService,
        private val listener: WgaVpnService.ConnectStatusListener,
        intent: PendingIntent?
) : VpnManager.Stub() {

    companion object {
        const val logTag = "VpnManagerImpl"

        /**
         * Reassigned to this instance on every setVpnStatus call and never cleared here, so static
         * callers reach whichever manager last recorded a status.
         */
        @JvmField
        var gVpnManager: VpnManagerImpl? = null

        /**
         * Returns null unless location, entity, params, localParams, mode and the current dot's
         * apiIp are all present. reportServerConnectVpn and saveWaitDisconnectStatus treat that
         * null as a reason to skip silently. When everything is present the report has type 100;
         * reportServerDisconnected builds the same fields with 101.
         */
        @JvmStatic
        fun generateVpnReportBean(vpnInfoBean: VpnInfoBean?): VpnReportBean? {
            if (vpnInfoBean == null) return null
            var vpnReportBean: VpnReportBean? = null
            val location = vpnInfoBean.location
            if (location != null &&
                            vpnInfoBean.entity != null &&
                            vpnInfoBean.entity?.params != null &&
                            vpnInfoBean.entity?.params?.localParams != null &&
                            vpnInfoBean.mode != null
            ) {
                val currentDotBean = location.currentDotBean
                if (currentDotBean?.apiIp != null) {
                    vpnReportBean =
                            VpnReportBean(
                                    100,
                                    location.currentDotBean.name,
                                    location.currentDotBean.apiIp,
                                    location.currentDotBean.apiPort,
                                    vpnInfoBean.entity.params.localAddr,
                                    vpnInfoBean.entity.params.localParams.localPublicKey,
                                    vpnInfoBean.mode.name
                            )
                }
            }
            SdkUtils.logInfo(logTag, " (wg0) reportBean = $vpnReportBean")
            return vpnReportBean
        }

        // Static entry points of the timer steps, for unnamed.VpnManagerRunnable (0 idle, 1 overtime,
        // 2 detect, else reconnect).
        @JvmStatic
        fun runDisConnIdle(manager: VpnManagerImpl) = manager.runDisConnIdle()

        @JvmStatic
        fun runDisConnOvertime(manager: VpnManagerImpl) = manager.runDisConnOvertime()

        @JvmStatic
        fun runDisConnDetect(manager: VpnManagerImpl) = manager.runDisConnDetect()

        @JvmStatic
        fun runReconnectVpn(manager: VpnManagerImpl) = manager.runReconnectVpn()

        /** The hotspot scheduler's callback (unnamed.DelegatingCallback's onHotspotDetected). */
        @JvmStatic
        fun runHotspotDetected(manager: VpnManagerImpl) = manager.handleHotspotDetected()
    }

    /**
     * Holds what is needed to restart a connection after MFA: the bean being connected, the server
     * request to resume and the generation of the challenge. pauseMfa stores it as the session
     * context, and continueMfa and failMfa read it back.
     */
    class MfaResume(
            val bean: VpnInfoBean,
            val request: ServerOperator.MfaRequest,
            val generation: Long
    )

    /**
     * Holds the bean last passed to setVpnStatus. The status getters, the watchers and the report
     * timer all read it. Report callbacks compare against it by identity (===) to decide whether a
     * late result still applies.
     */
    internal var vpnInfoBean: VpnInfoBean? = null
    /**
     * Only one handshake watcher exists at a time, because each build or perform destroys the
     * previous one first. cancelMfaWork quits it to abort a handshake that is still waiting.
     */
    private var vpnHandshakeOperate: VpnHandshakeOperate? = null
    /**
     * Set only inside reConnectVpn and reset in its finally block. It blocks nested reconnects and
     * makes runProtocolDetectStat skip all switching decisions; it is volatile because the detect
     * coroutine reads it on an IO thread.
     */
    @Volatile private var isReConnecting = false
    /**
     * True while retryReConnectVpn has a delayed reconnect queued. checkAndRetryReConnect uses it
     * to fire that retry at once instead of waiting out the 30 s.
     */
    private var isWaitRetryReConnecting = false

    /**
     * Kick-out and hotspot notifications share this id, so a newer one replaces the one already
     * shown.
     */
    private val noticeId: Int = 6
    /**
     * One hour in ms. After a UDP-to-TCP switch, a TCP-to-UDP switch back is allowed only once
     * this much time has passed.
     */
    private val MAX_TIMESTAMP_TCP2UDP_AVOID = 1000 * 3600L // 1hour

    /**
     * After a failed call, its code and message hold the error that connect, reconnect and MFA
     * paths inspect.
     */
    private val serverOperator = ServerOperator()
    val api: VpnApi by lazy { ApiClient.createService(VpnApi::class.java) }
    private val mVpnConfigKV by lazy { VpnConfigKV() }
    /**
     * While true, the one-minute timer report is skipped, but reports made in reconnect context
     * still go out.
     */
    private val isReconnectReportPaused = AtomicBoolean(false)
    private val mVpnTipEventKV by lazy { VpnTipEventKV() }
    /**
     * Every teardown and cancelMfaWork set it, and only a fresh (non-resume) connectTunnel clears
     * it. Connect and reconnect loops stop as soon as it is true.
     */
    private var isStop = AtomicBoolean(false)

    /**
     * Generation produced by the last disposition stop. stopByDisposition uses it to avoid a
     * second stop for the same generation while already stopped but still busy.
     */
    private var dispositionGeneration: Long? = null

    private var mMtuDetectFailedCount = AtomicInteger(0)

    /**
     * Byte counters at the previous idle check. runDisConnIdle subtracts them from the current
     * totals to get usage per minute; teardown resets them to 0.
     */
    private var mLastRxBytes = AtomicLong(0)
    private var mLastTxBytes = AtomicLong(0)

    /**
     * Time of the last UDP-to-TCP switch, or 0 after a reset. It gates switching back to UDP
     * within MAX_TIMESTAMP_TCP2UDP_AVOID.
     */
    private val lastUDP2TCPTs = AtomicLong(0)

    private var mIdleCount = AtomicInteger(0)
    /**
     * The runnables are kept as fields so HandlerUtil.remove can cancel the exact instance that
     * was posted; teardown removes all four.
     */
    var disConnIdleRunnable: Runnable = Runnable { runDisConnIdle() }
    var disConnOvertimeRunnable: Runnable = Runnable { runDisConnOvertime() }
    var disConnDetectRunnable: Runnable = Runnable { runDisConnDetect() }

    private var mProtocolDetectJob: Job? = null
    private var mMtuDetectJob: Job? = null
    /**
     * A failed reconnect is retried after 30 s.
     */
    private val RECONNECT_PRIOD: Long = 30 * 1000
    var reconnectVpnRunnable: Runnable = Runnable { runReconnectVpn() }
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    private var mReportOperater: VpnReportOperator? = null

    private var mHotspotScheduler: HotspotScheduler? = null

    /**
     * Start of the current connection, restamped on every success; runDisConnOvertime measures
     * uptime from it.
     */
    private var lastConnectedTimeStamp: Long = 0L
    /**
     * Protocol detection runs every 5 s. The same value turns count thresholds into silence
     * durations, so a threshold of 3 means 15 s without received data.
     */
    private val DURATION_PROTOCOL_DETECT: Long = 5 * 1000
    /**
     * These four counters are internal so code handed this manager, such as protocolDetectStep,
     * can reach them. They are reset on every protocol switch, node change, network change and
     * teardown.
     */
    internal var mUdpDetectFailedCount: AtomicInteger = AtomicInteger(0)
    internal var mUdpDetectSuccessCount: AtomicInteger = AtomicInteger(0)
    internal var mTcpDetectFailedCount: AtomicInteger = AtomicInteger(0)
    internal var mTcpDetectSuccessCount: AtomicInteger = AtomicInteger(0)
    /**
     * Runs detect loops, async teardowns and MFA resumes off the binder thread; destroy cancels
     * it.
     */
    private val mScope = CoroutineScope(Dispatchers.IO)
    /**
     * Serialises whole operations (connect, change, disconnect, MFA resume, report requests). The
     * mfaSession monitor is taken only briefly inside it to check and change session state.
     */
    internal val connectionLock = ReentrantLock()
    /**
     * beginBroadcast and finishBroadcast must be paired and must not overlap, which is why every
     * broadcast here holds callbackLock.
     */
    private val mfaCallbacks = RemoteCallbackList<IVpnCallback>()
    internal val mfaSession = VpnMfaSessionController<MfaResume>()
    /**
     * Guards broadcasts over mfaCallbacks, and lets pauseMfa recheck the challenge and broadcast
     * it in a single step.
     */
    private val callbackLock = Any()
    /**
     * Snapshot that getVpnStatus and connectVpn return while a challenge waits, so clients see the
     * pending state rather than the live bean. cancelMfaWork and finishMfa clear it.
     */
    @Volatile private var mfaPendingView: VpnInfoBean? = null
    /**
     * Last terminal MFA view. It is replayed to each newly registered callback, so late clients
     * still learn how the last challenge ended.
     */
    @Volatile private var mfaFinishedView: VpnInfoBean? = null
    private var widgetMfaTimeoutJob: Job? = null
    private val widgetAction = WidgetConnectAction()

    // 状态异常持续超过该秒数后断开
    private val intervalBreakWhenStatusNotRight = 15L // 15s
    /**
     * Time when isVpnOk first saw the tunnel check fail while the bean still claimed success; 0
     * means no failure streak is running.
     */
    private var lastIsVpnStatusNotRightTime = 0L

    private val wgaOperator = WgaOperator(vpnService, intent)

    /**
     * A new client first receives the last finished MFA view, if any. If a challenge is pending,
     * it also receives a copy of that challenge rebuilt with its flag argument set to true.
     */
    override fun registerCallback(callback: IVpnCallback) {
        mfaCallbacks.register(callback)
        mfaFinishedView?.let { sendMfaFinished(callback, it) }
        mfaSession.pending()?.challenge?.let {
            sendMfa(callback, VpnMfaChallenge(it.requestId, it.connectionGeneration, it.scene, true, it.connectionSource, it.traceId))
        }
    }

    override fun unregisterCallback(callback: IVpnCallback) {
        mfaCallbacks.unregister(callback)
    }

    /**
     * Every status change goes through here, which also republishes this instance as gVpnManager.
     */
    private fun setVpnStatus(vpnInfoBean: VpnInfoBean?) {
        this.vpnInfoBean = vpnInfoBean
        gVpnManager = this
    }

    /**
     * Called under the mfaSession monitor once a handshake returned 2. A bean without success
     * status is torn down and reported through onConnectFail. A successful one notifies the
     * listener, starts reporting, and starts every watcher the current dot enables.
     */
    private fun handleConnectVpnDetail(vpnInfoBean: VpnInfoBean) {
        // A failed bean is torn down first, so no half-configured tunnel is left up when
        // onConnectFail fires.
        if (vpnInfoBean.entity.status != ConnStatus.ConnStatusSuccess) {
            // 确保全部断连了
            handleDisconnectVpnDetail(vpnInfoBean, false, true)
        }
        if (vpnInfoBean.entity.status == ConnStatus.ConnStatusSuccess) {
            recordVpnConnectedTime(vpnInfoBean, System.currentTimeMillis())
            lastConnectedTimeStamp = System.currentTimeMillis()
            VpnMetricManager.saveVpnConnectEvent(Wireguard.getVpnNetType().toInt(), vpnInfoBean)
            TunCheckUtil.getInstance().onVpnConnected()
            listener.onConnectSuccess(vpnInfoBean, this)
            // A delay of 0 sends the first connect report immediately; later reports follow every
            // minute.
            startReportTimer(0)
            saveWaitDisconnectStatus(vpnInfoBean)
            TargetAccessHelper.INSTANCE.updateTunnelDimension(vpnInfoBean)
            TargetAccessHelper.INSTANCE.onTunnelConnected()
            vpnInfoBean.location?.currentDotBean?.let { dot ->
                val mtuDetectEnable = dot.isMtuDetectEnable
                val protocolDetectEnable = dot.isProtocolDetectEnable
                // MTU detection runs only when protocol detection is off, the dot uses
                // protocolMode 2 and the tunnel is currently on UDP (net type 0). Otherwise the
                // protocol-detect loop below covers link health.
                if (!protocolDetectEnable && mtuDetectEnable) {
                    if (dot.protocolMode == 2 && Wireguard.getVpnNetType().toInt() == 0) {
                        // 只有udp进行mtu检测
                        val interval = dot.mtuDetectInterval
                        val maxCount = dot.mtuDetectMaxCount
                        tryMtuDetect(interval, maxCount)
                    }
                }
                // 空闲断连
                if (dot.disConnIdleEnable) {
                    // The first idle check runs after one minute, and runDisConnIdle then reposts
                    // itself every minute.
                    TimeoutScheduler.schedule(disConnIdleRunnable, 60 * 1000L)
                }
                // 超时断连
                if (dot.disConnOvertimeEnable && dot.disConnOvertimeMaxTime > 0) {
                    // Overtime is checked every 30 s, and only when a positive maximum time is
                    // configured.
                    TimeoutScheduler.schedule(disConnOvertimeRunnable, 30 * 1000L)
                }

                // 配置项： 内网地址探测 检测断连
                if (dot.disConnDetectEnable) {
                    val disDetectInterval = dot.disConnDetectInterval
                    // disConnDetectInterval is in seconds, so an interval of 10 posts the first
                    // check after 10,000 ms.
                    TimeoutScheduler.schedule(disConnDetectRunnable, disDetectInterval * 1000L)
                }

                if (dot.isProtocolDetectEnable) {
                    tryProtocolDetect()
                }

                // Reading the lazy property constructs VpnConfigKV once; the value itself is
                // discarded.
                mVpnConfigKV
                // When the value obtained for vpn_disable_hotspot from the vpn_config store is
                // true, the hotspot scheduler starts, and its callback handleHotspotDetected can
                // later disconnect.
                val hotspotDisable = MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE).decodeBool("vpn_disable_hotspot", false)
                if (hotspotDisable) {
                    startHotspotScheduler()
                }
            }
            // Returning here keeps a successful connect from also reaching onConnectFail.
            return
        }
        listener.onConnectFail(vpnInfoBean)
    }

    /**
     * Full teardown shared by every disconnect path. isStop is set before the tunnel goes down, so
     * running connect and reconnect loops exit. The listener is told before timers, watchers and
     * detect jobs are cleared. It always returns true.
     */
    private fun handleDisconnectVpnDetail(
            vpnInfoBean: VpnInfoBean?,
            isUpdateStatus: Boolean,
            cancelReconnect: Boolean = true,
    ): Boolean {
        // Only callers that have not already invalidated the session pass cancelReconnect=true.
        // Passing false keeps the generation from being advanced a second time during one
        // operation.
        if (cancelReconnect) invalidateMfa(false)
        MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).removeValueForKey("vpn_connect_event")
        VpnMetricManager.clearVpnChartEvent()
        isStop.set(true)
        // 确保全部断连了
        wgaOperator.disconnectVpn(vpnInfoBean)
        TargetAccessHelper.INSTANCE.onTunnelDisconnected()
        serverOperator.stopTryVpnDot()

        // 用户手动断开的时候设置断连type
        if (isUpdateStatus && vpnInfoBean != null) {
            val entity = vpnInfoBean.entity
            if (entity != null) {
                entity.status = ConnStatus.ConnStatusUserBreak
            }
        }
        setVpnStatus(vpnInfoBean)
        listener.onDisconnectSuccess(vpnInfoBean)
        stopReportTimer()
        SdkUtils.logInfo(logTag, " (wg0) reportDisconnectVpn reson by handleDisconnectVpnDetail")
        // Reports the disconnect (type 101) using the params of the connection being dropped.
        reportServerDisconnected(vpnInfoBean, vpnService)
        destoryHandshakeWatcher()
        TimeoutScheduler.remove(disConnOvertimeRunnable)
        TimeoutScheduler.remove(disConnIdleRunnable)
        TimeoutScheduler.remove(disConnDetectRunnable)
        TimeoutScheduler.remove(reconnectVpnRunnable)
        resetProtocolDetectCount()
        lastUDP2TCPTs.set(0)
        // The detect jobs are cancelled and joined on the IO scope, so teardown itself never waits
        // for them.
        mScope.launch {
            mProtocolDetectJob?.cancelAndJoin()

            mMtuDetectJob?.cancelAndJoin()
        }
        stopHotspotScheduler()
        mLastRxBytes.set(0)
        mLastTxBytes.set(0)
        mIdleCount.set(0)
        mMtuDetectFailedCount.set(0)
        return true
    }

    /**
     * Stops everything that an MFA wait or connect attempt may have running: the widget timeout,
     * the widget prompt, the handshake wait, dot probing and any queued retry. It also sets
     * isStop. It returns its argument so callers can cancel and take a new generation in one
     * expression, and every caller holds the mfaSession monitor.
     */
    private fun cancelMfaWork(generation: Long): Long {
        widgetMfaTimeoutJob?.cancel(); widgetMfaTimeoutJob = null
        widgetAction.clear(); vpnService.clearWidgetAuthPrompt(); isStop.set(true)
        vpnHandshakeOperate?.quit(); serverOperator.stopTryVpnDot()
        TimeoutScheduler.remove(reconnectVpnRunnable); isWaitRetryReConnecting = false; mfaPendingView = null
        return generation
    }

    /**
     * If a challenge is active, its bean becomes the finished view. advance=true takes the new
     * generation from beginConnection, otherwise from begin, and cancelMfaWork then stops the old
     * work.
     */
    private fun invalidateMfa(advance: Boolean = false): Long {
        val invalidated: VpnInfoBean?
        val generation =
                synchronized(mfaSession) {
                    invalidated = mfaSession.active()?.let { invalidatedMfaView(it.context.bean).also { view -> mfaFinishedView = view } }
                    cancelMfaWork(if (advance) mfaSession.beginConnection() else mfaSession.begin())
                }
        // The broadcast runs after the mfaSession monitor is released, so remote callbacks are
        // never invoked while it is held.
        invalidated?.let(::broadcastMfaFinished)
        return generation
    }

    /**
     * Returns false only while the generation is current and the connection is not disabled. When
     * disabled but current, it stamps the bean with 10220024 and the notice message and starts a
     * disposition stop. In every true case it disconnects the tunnel, so the caller only has to
     * return.
     */
    private fun disconnectIfGenerationChanged(vpnInfoBean: VpnInfoBean, generation: Long): Boolean {
        val notice = VpnConnectionState.read()
        if (mfaSession.isCurrent(generation) && !notice.disabled) return false
        if (notice.disabled && mfaSession.isCurrent(generation)) {
            vpnInfoBean.entity.status = ConnStatus.ConnStatusOther
            vpnInfoBean.entity.errorCode = 10220024
            vpnInfoBean.entity.errorMessage = notice.message
            stopByDisposition(10220024, notice.message, generation)
        }
        wgaOperator.disconnectVpn(vpnInfoBean); return true
    }

    /**
     * Makes up to 3 attempts for a fresh connect, or 1 when resuming MFA. Each attempt fetches
     * params, brings the tunnel up and waits for a handshake result, and the generation is checked
     * after each blocking call. It returns the same bean, mutated with the final status and error
     * fields.
     */
    private fun connectTunnel(vpnInfoBean: VpnInfoBean, generation: Long, request: ServerOperator.MfaRequest?): VpnInfoBean {
        // A fresh connect clears isStop and starts dot probing under the monitor, so an
        // invalidation cannot slip between the generation check and the start. A resume keeps the
        // state that pauseMfa left.
        if (request == null) {
            synchronized(mfaSession) {
                if (!mfaSession.isCurrent(generation)) return vpnInfoBean
                isStop.set(false)
                serverOperator.startTryVpnDot()
            }
            vpnInfoBean.mfaRequestId = null
        }
        // Clears any failure streak from an earlier connection, so isVpnOk starts counting again.
        lastIsVpnStatusNotRightTime = 0L
        setVpnStatus(vpnInfoBean)
        listener.onConnecting(vpnInfoBean)
        // The generation is stamped on the bean so clients can match later status and disposal
        // callbacks to this attempt.
        vpnInfoBean.mfaConnectionGeneration = generation
        if (disconnectIfGenerationChanged(vpnInfoBean, generation)) return vpnInfoBean
        VpnMetricManager.checkReportAbnormalClose()
        // 恢复 MFA 时只尝试一次
        val maxTryCount = if (request == null) 3L else 1L
        var dataStartTime = 0L
        var triedCount = 0L
        // The loop also exits early when a teardown sets isStop or the generation moves on.
        while (triedCount < maxTryCount && !isStop.get() && mfaSession.isCurrent(generation)) {
            if (disconnectIfGenerationChanged(vpnInfoBean, generation)) return vpnInfoBean
            SdkUtils.logInfo(logTag, " (wg0)  triedCount = $triedCount")
            val startTime = System.currentTimeMillis()
            val apiStartTime = System.currentTimeMillis()
            // With a request, the single attempt resumes the MFA request instead of fetching a
            // fresh config.
            val params =
                    if (triedCount == 0L && request != null) serverOperator.resumeMfa(request)
                    else serverOperator.getVpnConfigParams(vpnInfoBean)
            if (disconnectIfGenerationChanged(vpnInfoBean, generation)) return vpnInfoBean
            vpnInfoBean.entity.setApiDuration(System.currentTimeMillis() - apiStartTime)
            // Null params mean failure. Code 20210002 parks the connection as an MFA challenge. A
            // non-recovery error with code -1 or an empty message becomes ConfigStatusFail.
            // Otherwise the known codes map to their statuses and anything else becomes
            // ConnStatusOther carrying the server code and message.
            if (params == null) {
                if (serverOperator.code == 20210002) {
                    return pauseMfa(vpnInfoBean, generation)
                }
                SdkUtils.logInfo(logTag, " (wg0)  code = ${serverOperator.code} message = ${serverOperator.message}")
                if (!DpopVpnRecovery.isRecoveryError(serverOperator.code)) {
                    if (serverOperator.code == -1 || TextUtils.isEmpty(serverOperator.message)) {
                        vpnInfoBean.entity.status = ConnStatus.ConfigStatusFail
                        setVpnStatus(vpnInfoBean)
                        return vpnInfoBean
                    }
                }
                val code = serverOperator.code
                if (code == ConnStatus.ConfigNoDotSupport.code) {
                    vpnInfoBean.entity.status = ConnStatus.ConfigNoDotSupport
                } else if (code == ConnStatus.ConfigCertError.code) {
                    vpnInfoBean.entity.status = ConnStatus.ConfigCertError
                } else {
                    vpnInfoBean.entity.status = ConnStatus.ConnStatusOther
                    vpnInfoBean.entity.errorCode = serverOperator.code
                    vpnInfoBean.entity.errorMessage = serverOperator.message
                }
                setVpnStatus(vpnInfoBean)
                return vpnInfoBean
            }
            vpnInfoBean.entity.params = params
            dataStartTime = System.currentTimeMillis()
            VpnMetricManager.reportConnectionPhase("connect_control_api", System.currentTimeMillis() - startTime, vpnInfoBean)
            if (disconnectIfGenerationChanged(vpnInfoBean, generation)) return vpnInfoBean
            // connectVpn on WgaOperator sets entity.status, which the next check reads to decide
            // whether a handshake is worth waiting for.
            wgaOperator.connectVpn(vpnInfoBean, params)
            if (disconnectIfGenerationChanged(vpnInfoBean, generation)) return vpnInfoBean
            if (vpnInfoBean.entity.status.code == ConnStatus.ConnStatusSuccess.code) {
                val handshakeStartTime = System.currentTimeMillis()
                val resultCode = performVpnHandshakeWatcher(vpnInfoBean, true)
                if (disconnectIfGenerationChanged(vpnInfoBean, generation)) return vpnInfoBean
                VpnMetricManager.reportConnectionPhase("connect_data_api", System.currentTimeMillis() - handshakeStartTime, vpnInfoBean)
                // A handshake result of 2 is the only one treated as connected. Success is applied
                // under the monitor, so a concurrent invalidation either happens first and makes
                // this return, or sees the connected state.
                if (resultCode == 2) {
                    synchronized(mfaSession) {
                        if (!mfaSession.isCurrent(generation)) return vpnInfoBean
                        handleConnectVpnDetail(vpnInfoBean)
                    }
                    break
                }
                // A failed resume ends as ConnBreakTryAllLocation, because it gets no second
                // attempt.
                if (request != null) {
                    vpnInfoBean.entity.status = ConnStatus.ConnBreakTryAllLocation
                }
                // On the third failed handshake, connectTimeoutAfterTryAllLocation acts on the
                // stored bean, which is this bean and still has success status. It marks it
                // ConnBreakTryAllLocation and runs a full teardown, which sets isStop and ends the
                // loop.
                vpnInfoBean.handshakeRetryDotCount += 1
                if (vpnInfoBean.handshakeRetryDotCount >= 3L) {
                    connectTimeoutAfterTryAllLocation(false)
                }
            }
            SdkUtils.logInfo(logTag, " (wg0) reportDisconnectVpn reson by connectVpn")
            // Each failed attempt tears the tunnel down and reports the disconnect before the next
            // attempt starts.
            wgaOperator.disconnectVpn(vpnInfoBean)
            reportServerDisconnected(vpnInfoBean, vpnService)
            triedCount += 1
        }
        SdkUtils.bracketTag(logTag)
        SdkUtils.bracketTag(logTag)
        vpnInfoBean.entity.setDataDuration(System.currentTimeMillis() - dataStartTime)
        return vpnInfoBean
    }

    /**
     * Wraps connectTunnel in the service's connecting-foreground state. If foreground cannot be
     * entered, the bean fails with the connectedFail message. Foreground is kept only for success
     * or MFA-pending results, and it is always left when connectTunnel throws.
     */
    private fun connectVpnInternal(vpnInfoBean: VpnInfoBean, generation: Long, request: ServerOperator.MfaRequest? = null): VpnInfoBean {
        if (!mfaSession.isCurrent(generation)) return vpnInfoBean
        if (!vpnService.enterConnectingForeground()) {
            synchronized(mfaSession) {
                if (mfaSession.isCurrent(generation)) {
                    vpnInfoBean.entity.status = ConnStatus.ConnStatusOther
                    vpnInfoBean.entity.errorMessage = vpnService.getString(R.string.connectedFail)
                    vpnInfoBean.mfaConnectionGeneration = generation
                    setVpnStatus(vpnInfoBean)
                    // Only fresh connects notify the listener here; a resume reports failure
                    // through continueMfa instead.
                    if (request == null) {
                        listener.onConnectFail(vpnInfoBean)
                    }
                }
            }
            return vpnInfoBean
        }
        val result =
                try {
                    connectTunnel(vpnInfoBean, generation, request)
                } catch (e: Throwable) {
                    vpnService.leaveForeground()
                    throw e
                }
        if (result.entity.status == ConnStatus.ConnStatusSuccess || result.entity.status == ConnStatus.ConnStatusMfaPending) {
            return result
        }
        vpnService.leaveForeground()
        return result
    }

    /**
     * The posted retry reconnects whatever getVpnStatus returns at that moment; with no bean,
     * nothing happens.
     */
    private fun runReconnectVpn() {
        val vpnStatus = getVpnStatus()
        if (vpnStatus != null) {
            reConnectVpn(vpnStatus)
        }
    }

    /**
     * Queues one reconnect 30 s later, replacing any that is already queued. Nothing is queued
     * once stopped or while an MFA session is busy.
     */
    private fun retryReConnectVpn() {
        if (isStop.get() || mfaSession.isBusy()) return
        SdkUtils.logInfo(logTag, " (wg0) reconnectVpn go retryReConnectVpn")
        TimeoutScheduler.remove(reconnectVpnRunnable); isWaitRetryReConnecting = true; TimeoutScheduler.schedule(reconnectVpnRunnable, RECONNECT_PRIOD)
    }

    /**
     * compareAndSet logs only the first pause, while the timer is stopped on every call.
     */
    private fun pauseConnectReportForReconnect(reason: String) {
        if (isReconnectReportPaused.compareAndSet(false, true)) SdkUtils.logInfo(logTag, " (wg0) pause connect report for reconnect, reason=$reason")
        stopReportTimer()
    }

    /**
     * Reporting restarts with a 60 s first delay, and only if the bean is connected; otherwise
     * this just unpauses.
     */
    private fun resumeConnectReportAfterReconnect(vpnInfoBean: VpnInfoBean?) {
        isReconnectReportPaused.set(false)
        if (vpnInfoBean?.entity?.status == ConnStatus.ConnStatusSuccess) startReportTimer(60_000L)
    }

    /**
     * Applies a successful reconnect: both statuses become success, errors are cleared, the
     * connection time is restamped, the listener is told, and protocol detection restarts when the
     * dot enables it. Reporting is resumed last.
     */
    private fun finalizeReconnectSuccess(vpnInfoBean: VpnInfoBean?) {
        if (vpnInfoBean == null) return
        SdkUtils.logInfo(logTag, " (wg0) finalizeReconnectSuccess bean=$vpnInfoBean")
        vpnInfoBean.entity.status = ConnStatus.ConnStatusSuccess
        vpnInfoBean.entity.reConnectStatus = ConnStatus.ConnStatusSuccess
        vpnInfoBean.entity.errorCode = 0
        vpnInfoBean.entity.errorMessage = ""
        setVpnStatus(vpnInfoBean)
        lastConnectedTimeStamp = System.currentTimeMillis()
        VpnMetricManager.saveVpnConnectEvent(Wireguard.getVpnNetType().toInt(), vpnInfoBean)
        TunCheckUtil.getInstance().onVpnConnected()
        TargetAccessHelper.INSTANCE.updateTunnelDimension(vpnInfoBean)
        listener.onConnectSuccess(vpnInfoBean, this)
        vpnInfoBean.location?.currentDotBean?.let { dot ->
            if (dot.isProtocolDetectEnable) tryProtocolDetect()
        }
        resumeConnectReportAfterReconnect(vpnInfoBean)
    }

    /**
     * Turns a config failure into a waiting challenge, using the request taken from
     * serverOperator. If pause returns null, the bean gets 20210007 while still current. Otherwise
     * the bean becomes ConnStatusMfaPending, a pending snapshot is published, and the challenge is
     * broadcast if still waiting.
     */
    private fun pauseMfa(vpnInfoBean: VpnInfoBean, generation: Long): VpnInfoBean {
        val request = serverOperator.takeMfaRequest() ?: return vpnInfoBean
        val resume = MfaResume(vpnInfoBean, request, generation)
        lateinit var challenge: VpnMfaChallenge
        synchronized(mfaSession) {
            // The return inside the elvis leaves the monitor and the method together, so nothing
            // below runs for a refused pause.
            challenge = mfaSession.pause(generation, 0, resume, vpnInfoBean.connectionSource, vpnInfoBean.traceId.orEmpty()) ?: return vpnInfoBean.also {
                if (mfaSession.isCurrent(generation)) it.entity.apply { errorCode = 20210007; errorMessage = serverOperator.message; status = ConnStatus.ConnStatusOther }
            }
            vpnInfoBean.mfaRequestId = challenge.requestId
            vpnInfoBean.mfaConnectionGeneration = challenge.connectionGeneration
            vpnInfoBean.entity.status = ConnStatus.ConnStatusMfaPending
            // Next, for connectionSource 1, a 45 s job passes continueMfa a result with code
            // 20210002 if the challenge is still waiting. failMfa then routes that result to
            // finishWidgetMfa.
            mfaPendingView = pendingMfaView(vpnInfoBean)
            // 小组件发起的 MFA 超时后按失败处理
            if (vpnInfoBean.connectionSource == 1) widgetMfaTimeoutJob = mScope.launch { delay(45_000); if (mfaSession.isWaiting(challenge)) continueMfa(VpnMfaResult(challenge.requestId, generation, 20210002, "")) }
        }
        // The queued reconnect is dropped so it cannot start while a challenge waits.
        TimeoutScheduler.remove(reconnectVpnRunnable)
        isWaitRetryReConnecting = false
        SdkUtils.logInfo(logTag, " (wg0) [MFA] challenge, generation=$generation")
        // If the tunnel type cannot be read it defaults to 0, which is reported as udp.
        val mfaNetType = runCatching { Wireguard.getVpnNetType().toInt() }.getOrDefault(0)
        StateMarkers.report(
                "vpn_connection_status",
                mapOf(
                        "mode" to vpnInfoBean.mode.name,
                        "trace_id" to vpnInfoBean.traceId.orEmpty(),
                        "node_type" to (vpnInfoBean.location?.currentDot?.type.orEmpty()),
                        "node_ip" to (vpnInfoBean.location?.currentDot?.apiIp.orEmpty()),
                        "network_type" to NetworkUtils.getNetworkTypeName(NetworkUtils.getNetworkType()),
                        "channel" to if (mfaNetType == 1) "tcp" else "udp",
                        "status" to "3002",
                        "reason" to vpnInfoBean.entity.status.msg
                ),
                null
        )
        if (vpnInfoBean.connectionSource == 1) vpnService.sendWidgetStatus()
        // The challenge is rechecked under callbackLock. If it already finished, no challenge is
        // broadcast and the finished view is returned, or the bean when there is none.
        synchronized(callbackLock) {
            if (!mfaSession.isWaiting(challenge)) return mfaFinishedView ?: vpnInfoBean
            val count = mfaCallbacks.beginBroadcast()
            try {
                for (i in 0 until count) {
                    sendMfa(mfaCallbacks.getBroadcastItem(i), challenge)
                }
            } finally {
                mfaCallbacks.finishBroadcast()
            }
        }
        return vpnInfoBean
    }

    /**
     * Copy from pendingMfaView that also carries the live bean's error code and message, so
     * clients see why the attempt ended.
     */
    private fun terminalView(vpnInfoBean: VpnInfoBean): VpnInfoBean {
        val view = pendingMfaView(vpnInfoBean)
        view.entity.errorCode = vpnInfoBean.entity.errorCode
        view.entity.errorMessage = vpnInfoBean.entity.errorMessage
        return view
    }

    /**
     * Runs after every resume attempt. It publishes the terminal view for the active challenge
     * only while its generation is current, otherwise it returns without effect. It also clears
     * the pending view and the widget timeout.
     */
    private fun finishMfa(generation: Long) {
        lateinit var view: VpnInfoBean
        synchronized(mfaSession) {
            val active = mfaSession.active() ?: return
            if (!mfaSession.isCurrent(generation)) return
            view = terminalView(active.context.bean)
            mfaFinishedView = view; mfaPendingView = null
            widgetMfaTimeoutJob?.cancel(); widgetMfaTimeoutJob = null
            mfaSession.finish(generation)
        }
        SdkUtils.logInfo(logTag, " (wg0) [MFA] finished, generation=$generation, status=${view.entity.status.code}, errorCode=${view.entity.errorCode}")
        broadcastMfaFinished(view)
    }

    /**
     * A widget-started connection does not complete MFA in place. Probing, handshake and retries
     * stop, and the bean fails with 3002. A widget action id is created for this generation and
     * identity, which connectVpn later accepts when it comes back.
     */
    private fun finishWidgetMfa(vpnInfoBean: VpnInfoBean, generation: Long, identity: WidgetConnectAction.Identity): VpnInfoBean {
        synchronized(mfaSession) {
            if (!mfaSession.isCurrent(generation)) return vpnInfoBean
            // takeMfaRequest is called for its effect and the returned request is discarded.
            serverOperator.takeMfaRequest(); serverOperator.stopTryVpnDot(); vpnHandshakeOperate?.quit()
            TimeoutScheduler.remove(reconnectVpnRunnable); isWaitRetryReConnecting = false
            vpnInfoBean.entity.status = ConnStatus.ConnStatusOther
            vpnInfoBean.entity.errorCode = 3002
            vpnInfoBean.entity.errorMessage = vpnService.getString(R.string.vpn_widget_mfa_required)
            vpnInfoBean.widgetConnectActionId = widgetAction.create(generation, identity)
        }
        StateMarkers.report(
                "vpn_connection_status",
                mapOf(
                        "status" to "3002",
                        "source" to "widget",
                        "mode" to vpnInfoBean.mode.name,
                        "trace_id" to vpnInfoBean.traceId.orEmpty(),
                        "msg" to vpnInfoBean.entity.errorMessage
                ),
                null
        )
        listener.onConnectFail(vpnInfoBean)
        return vpnInfoBean
    }

    /**
     * Does nothing once the resume is stale. A 20210002 result for a widget connection goes to
     * finishWidgetMfa. Any other failure stamps code, message and status, and tells the listener
     * if the generation is still current.
     */
    private fun failMfa(resume: MfaResume, code: Int, message: String?, status: ConnStatus = ConnStatus.ConnStatusOther) {
        if (!mfaSession.isCurrent(resume.generation)) return
        val bean = resume.bean
        if (code == 20210002 && bean.connectionSource == 1) {
            finishWidgetMfa(bean, resume.generation, widgetIdentity(bean))
            return
        }
        bean.entity.apply {
            errorCode = code
            errorMessage = message
            this.status = status
        }
        synchronized(mfaSession) {
            if (mfaSession.isCurrent(resume.generation)) listener.onConnectFail(bean)
        }
    }

    /**
     * callbackLock keeps begin and finish pairs from overlapping with other broadcasts.
     * sendMfaFinished swallows RemoteException from dead clients.
     */
    private fun broadcastMfaFinished(view: VpnInfoBean) = synchronized(callbackLock) {
        val count = mfaCallbacks.beginBroadcast()
        try {
            for (i in 0 until count) {
                sendMfaFinished(mfaCallbacks.getBroadcastItem(i), view)
            }
        } finally {
            mfaCallbacks.finishBroadcast()
        }
    }

    /**
     * A client that throws RemoteException is skipped, and the rest still receive the disposal.
     */
    private fun broadcastConnectionDisposed(code: Int, generation: Long) = synchronized(callbackLock) {
        val count = mfaCallbacks.beginBroadcast()
        try {
            for (i in 0 until count) {
                try {
                    mfaCallbacks.getBroadcastItem(i).onConnectionDisposed(code, generation)
                } catch (e: RemoteException) {
                }
            }
        } finally {
            mfaCallbacks.finishBroadcast()
        }
    }

    /**
     * Acts only for a logged-in session at the given generation, and for 10220024 only while the
     * state is still disabled. When already stopped, it acts only if the session is busy and this
     * generation has not been handled yet. It then advances the generation and tears down on a
     * coroutine.
     */
    private fun stopByDisposition(code: Int, message: String, generation: Long) {
        val stopGeneration = synchronized(mfaSession) {
            if (!VpnConnectionState.isLoggedIn() || !mfaSession.isCurrent(generation)) return
            if (code == 10220024 && !VpnConnectionState.read().disabled) return
            if (isStop.get()) {
                if (!mfaSession.isBusy()) return
                if (dispositionGeneration == mfaSession.currentGeneration()) return
            }
            // Only 10220023 forces the connection state offline; 10220024 relies on the disabled
            // flag already stored.
            if (code == 10220023) VpnConnectionState.forceOffline(message)
            invalidateMfa(true).also { dispositionGeneration = it }
        }
        // The teardown is launched, so when called from a connect that holds connectionLock it
        // runs only after that connect releases the lock. By then the connect has seen the new
        // generation and returned. finishIfNoPending runs even if teardown throws.
        mScope.launch { connectionLock.withLock { if (!mfaSession.isCurrent(stopGeneration)) return@withLock
            val bean = vpnInfoBean
            bean?.entity?.apply { status = ConnStatus.ConnStatusOther; errorCode = code; errorMessage = message }
            bean?.mfaConnectionGeneration = stopGeneration
            try { if (handleDisconnectVpnDetail(bean, false, false)) broadcastConnectionDisposed(code, stopGeneration) } finally { mfaSession.finishIfNoPending(stopGeneration) }
        } }
    }

    /**
     * Returns true for codes 10220023 and 10220024 whether or not a stop happened, so callers end
     * their own error handling. For 10220024 it first records the disabled state with the message,
     * keeping the stored expiry.
     */
    private fun stopByServerDisposition(code: Int, message: String, generation: Long): Boolean {
        if (code != 10220023 && code != 10220024) return false
        synchronized(mfaSession) {
            if (!mfaSession.isCurrent(generation) || !VpnConnectionState.isLoggedIn()) return true
            if (code == 10220024) VpnConnectionState.update(true, VpnConnectionState.read().expiredAt, message)
            stopByDisposition(code, message, generation)
            return true
        }
    }

    /**
     * A dead client only loses this challenge; the RemoteException is swallowed.
     */
    private fun sendMfa(callback: IVpnCallback, challenge: VpnMfaChallenge) {
        try {
            callback.onMfaRequired(challenge)
        } catch (e: RemoteException) {
        }
    }

    private fun sendMfaFinished(callback: IVpnCallback, view: VpnInfoBean) {
        try {
            callback.onMfaFinished(view.mfaRequestId, view)
        } catch (e: RemoteException) {
        }
    }

    private fun destoryHandshakeWatcher() {
        vpnHandshakeOperate?.quit()
        vpnHandshakeOperate = null
    }

    /**
     * Replaces the watcher and starts it with run(); performVpnHandshakeWatcher instead returns
     * the result code of performHandshake.
     */
    private fun buildVpnHandshakeWatcher(vpnInfoBean: VpnInfoBean, isFirstTry: Boolean) {
        destoryHandshakeWatcher()
        vpnHandshakeOperate = VpnHandshakeOperate(this, vpnInfoBean, isFirstTry)
        vpnHandshakeOperate!!.run()
    }

    /**
     * connectTunnel and tryReConnectVpnInternal treat a result of 2 as success; null or any other
     * value counts as a failed handshake.
     */
    private fun performVpnHandshakeWatcher(vpnInfoBean: VpnInfoBean, isFirstTry: Boolean): Int? {
        destoryHandshakeWatcher()
        vpnHandshakeOperate = VpnHandshakeOperate(this, vpnInfoBean, isFirstTry)
        return vpnHandshakeOperate!!.performHandshake()
    }

    /**
     * A running timer is kept, so the delay passed by a later call is ignored until
     * stopReportTimer runs. Every 60 s the task reads vpnInfoBean at that moment and reports it.
     */
    private fun startReportTimer(delay: Long = 0L) {
        if (mTimer != null) {
            return
        }
        mTimer = Timer()
        val task =
                object : TimerTask() {
                    override fun run() {
                        // 上报，1分钟一次
                        reportServerConnectVpn(vpnInfoBean, false)
                    }
                }
        mTimerTask = task
        mTimer?.schedule(task, delay, 1000 * 60L)
    }

    private fun stopReportTimer() {
        if (mTimerTask != null) {
            mTimerTask?.cancel()
            mTimerTask = null
        }
        if (mTimer != null) {
            mTimer?.cancel()
            mTimer?.purge()
            mTimer = null
        }
    }

    /**
     * The generation is captured before the async report, so the callbacks can ignore results that
     * arrive after a newer operation. Timer reports are dropped while a reconnect has reporting
     * paused.
     */
    private fun reportServerConnectVpn(vpnInfoBean: VpnInfoBean?, isReconnectContext: Boolean = false) {
        val reportBean = generateVpnReportBean(vpnInfoBean) ?: return
        val reportGeneration = mfaSession.currentGeneration()
        if (!VpnConnectionState.isLoggedIn()) return
        if (isReconnectReportPaused.get() && !isReconnectContext) {
            SdkUtils.logInfo(logTag, " (wg0) skip periodic reportConnectVpn during reconnect, bean=$reportBean")
            return
        }
        if (mReportOperater == null) {
            mReportOperater = VpnReportOperator()
        }
        mReportOperater?.reportConnectVpn(reportBean, { error -> reportServerConnectVpnResult(reportGeneration, vpnInfoBean, isReconnectContext, error) }, { identities -> applyIdentities(reportGeneration, vpnInfoBean, identities) })
    }

    /**
     * Acts only on an error that belongs to the same generation and the same bean instance, with a
     * user still logged in. Disposition codes end in stopByServerDisposition. Code 1000 also posts
     * a kick-out notification. Every other error disconnects and records the error on the bean.
     */
    private fun reportServerConnectVpnResult(
        reportGeneration: Long,
        reqVpnInfoBean: VpnInfoBean?,
        isReconnectContext: Boolean,
        error: ActionError?
    ) {
        if (error == null || !mfaSession.isCurrent(reportGeneration) || vpnInfoBean !== reqVpnInfoBean ||
            !VpnConnectionState.isLoggedIn()) return
        if (stopByServerDisposition(error.errorCode, error.errorMessage ?: "", reportGeneration)) return
        if (error.errorCode == 1000) {
            VpnMetricManager.reportServerKickOut(Wireguard.getVpnNetType().toInt(), error.errorCode, reqVpnInfoBean)
            val notificationManager = NotificationManagerCompat.from(TopGoApplication.instance)
            // Notification channels exist from API 26, so the channel is created and set only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (TopGoApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .createNotificationChannel(AppNotificationChannel.DEFAULT.channel)
            }
            val builder = NotificationCompat.Builder(TopGoApplication.instance)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(AppNotificationChannel.DEFAULT.channel.id)
            }
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(TopGoApplication.instance.getString(R.string.vpn_tips_title_kick_out))
                    .setContentText(TopGoApplication.instance.getString(R.string.vpn_tips_desc_kick_out))
                    .setContentIntent(null)
                    .setAutoCancel(true)
            notificationManager.notify(null, noticeId, builder.build())
        }
        try {
            // disconnectVpn tears down with user-break status on the stored bean, which is this
            // same instance. The error fields are written afterwards, so ConnStatusOther and the
            // server error replace ConnStatusUserBreak.
            disconnectVpn(reqVpnInfoBean!!)
            SdkUtils.logInfo(logTag, " (wg0) report failed  code = ${error.errorCode} message = ${error.errorMessage}")
            reqVpnInfoBean.entity.status = ConnStatus.ConnStatusOther
            reqVpnInfoBean.entity.errorCode = error.errorCode
            reqVpnInfoBean.entity.errorMessage = error.errorMessage
            setVpnStatus(reqVpnInfoBean)
        } catch (e: Exception) {
            SdkUtils.logError(logTag, " (wg0) failed to disconnect vpn", e)
        } finally {
            // A reconnect-context report always unpauses timer reports, whether or not the
            // disconnect threw.
            if (isReconnectContext) isReconnectReportPaused.set(false)
        }
    }

    /**
     * New identities are applied only while the generation, the bean instance and a non-empty
     * value all match; otherwise the update is dropped.
     */
    private fun applyIdentities(reportGeneration: Long, reqVpnInfoBean: VpnInfoBean?, identities: String?) {
        if (mfaSession.isCurrent(reportGeneration) &&
                        vpnInfoBean === reqVpnInfoBean &&
                        !TextUtils.isEmpty(identities)
        ) {
            vpnInfoBean
                ?.entity
                ?.params
                ?.identities = identities
        }
    }

    /**
     * Starting twice is a no-op while a scheduler exists; stopHotspotScheduler clears it so a
     * later connect can start a new one.
     */
    private fun startHotspotScheduler() {
        if (mHotspotScheduler != null) return
        val scheduler = HotspotScheduler(logTag) { handleHotspotDetected() }
        scheduler.start()
        mHotspotScheduler = scheduler
    }

    private fun stopHotspotScheduler() {
        mHotspotScheduler?.stop()
        mHotspotScheduler = null
    }

    private fun resetProtocolDetectCount() {
        SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect resetProtocolDetectCount")
        mUdpDetectFailedCount.set(0)
        mUdpDetectSuccessCount.set(0)
        mTcpDetectFailedCount.set(0)
        mTcpDetectSuccessCount.set(0)
        SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect mTcpDetectFailedCount = ${mTcpDetectFailedCount.get()}, mUdpDetectFailedCount = ${mUdpDetectFailedCount.get()}")
    }

    /**
     * Cancels any earlier loop before launching a new one, so at most one detect loop runs.
     */
    private fun tryProtocolDetect() {
        mProtocolDetectJob?.cancel()
        mProtocolDetectJob = mScope.launch {
            tryProtocolDetectLoop()
        }
    }

    private var isBadNetwork: Boolean = false

    /**
     * Runs until cancelled, with one round every 5 s. When the current dot enables detection, a
     * round reports why auto-switch is impossible, runs one detect step and evaluates the
     * counters. Wireguard.checkMetrics runs in every round.
     */
    private suspend fun tryProtocolDetectLoop() {
        repeat(Int.MAX_VALUE) {
            if (!currentCoroutineContext().isActive) {
                return@repeat
            }
            // The bean is read once per round, so a reconnect that swaps vpnInfoBean takes effect
            // in the next round.
            val bean = vpnInfoBean
            if (bean != null && bean.location != null && bean.location.currentDotBean != null) {
                if (bean.location.currentDotBean.isProtocolDetectEnable) {
                    val ip = bean.location.currentDotBean.apiIp
                    val port = bean.location.currentDotBean.vpnPort

                    // 不能自动切换节点时上报原因
                    var reconnectable = false
                    val tunnelType = Wireguard.getVpnNetType().toInt()
                    if (bean.entity != null && bean.entity.status.code == ConnStatus.ConnStatusSuccess.code) {
                        val dot = bean.location
                        // Auto-switch applies only to an Auto location or a cloud type.
                        // Reconnecting to another node also needs a non-empty signToken; when
                        // either is missing, the reason flags are reported.
                        val autoSwitchEnable = "Auto" == dot.name || "cloud" == dot.type
                        val params = bean.entity.params

                        reconnectable = (autoSwitchEnable && !TextUtils.isEmpty(params.signToken))

                        if (!reconnectable) {
                            VpnMetricManager.reportAutoSwitchFail(tunnelType, vpnInfoBean, if (dot.isAuto) 1 else 0, if (dot.isCloudNode) 1 else 0, if (autoSwitchEnable) 1 else 0, if (!TextUtils.isEmpty(params.signToken)) 1 else 0)
                        }
                    }

                    withContext(Dispatchers.IO) {
                        protocolDetect(tunnelType, bean, ip, port)
                    }

                    runProtocolDetectStat(tunnelType, reconnectable, bean)
                } else {
                    SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect, detectEnable is false")
                }
            }

            Wireguard.checkMetrics()

            SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect end")
            delay(DURATION_PROTOCOL_DETECT)
        }
    }

    /**
     * Skipped while reconnecting. All counts refer to the current protocol: on UDP (type 0) the
     * failures are UDP failures and the other protocol's successes are TCP successes, and the
     * reverse on TCP. Silence is the time since the last received packet, where a timestamp of 0
     * counts as now.
     */
    private fun runProtocolDetectStat(tunnelType: Int, reconnectable: Boolean, bean: VpnInfoBean) {
        SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect start tcpFailedCount=${mTcpDetectFailedCount.get()}, udpFailedCount=${mUdpDetectFailedCount.get()}, isReconnecting=$isReConnecting")
        if (!isReConnecting) {
            val udpFailCount = mUdpDetectFailedCount.get()
            val udpSuccessCount = mUdpDetectSuccessCount.get()
            val tcpSuccessCount = mTcpDetectSuccessCount.get()
            val tcpFailedCount = mTcpDetectFailedCount.get()
            val udpToTcpTimeoutCount = bean.location.currentDotBean.protocolUdp2tcpTimeoutCount // udp超过 udpToTcpTimeoutCount 次不通 切换tcp
            val refreshTimeoutCount = bean.location.currentDotBean.protocolRefreshTimeoutCount // udp 最多失败几次切换node
            val tcpToUdpAvailableCount = bean.location.currentDotBean.protocolTcp2udpAvailableCount // tcp超过 tcpToUdpAvailableCount 次可用 切换udp

            val isWorkInUDP = 0 == tunnelType
            val workInUDPFailCount = if (isWorkInUDP) udpFailCount else tcpFailedCount // 当前模式下 可用失败计数
            val workInOtherAvailableCount = if (isWorkInUDP) tcpSuccessCount else udpSuccessCount // 另一协议的可用计数

            val high = Wireguard.getVpnLastRxTimestamp()
            val lastUdpToTcpTs = lastUDP2TCPTs.get()

            val statusBuilder = StringBuilder()
            statusBuilder.append(" (wg0) [+] tryProtocolDetect workInUDP: ")
            statusBuilder.append(isWorkInUDP).append(", availableCount: ").append(workInOtherAvailableCount)
            statusBuilder.append(", unavailableCount:").append(workInUDPFailCount).append(", lastReceiveTs:").append(high)
            statusBuilder.append(", lastUDP2TCPTs:").append(lastUdpToTcpTs)
            SdkUtils.logInfo(logTag, statusBuilder.toString())

            val infoBuilder = StringBuilder()
            infoBuilder.append(" (wg0) [+] tryProtocolDetect udpFailedCount=")
            infoBuilder.append(udpFailCount).append(", udpSuccessCount=").append(udpSuccessCount).append(", tcpSuccessCount=")
            infoBuilder.append(tcpSuccessCount).append(", tcpFailedCount=").append(tcpFailedCount).append(", reconnectable=")
            infoBuilder.append(reconnectable).append(", isReConnecting=").append(isReConnecting)
            SdkUtils.logInfo(logTag, infoBuilder.toString())

            // 通过当前协议失败计数判断是否弱网
            val isBadNetwork1 = workInUDPFailCount >= bean.location.currentDotBean.protocolBadNetworkCount
            notifyNetworkQualityChanged(isBadNetwork1)

            val lastReceiveTs = if (high == 0L) System.currentTimeMillis() else high
            val currentTimeMillis = System.currentTimeMillis()
            val duration = currentTimeMillis - lastReceiveTs
            // More than 40 s, 8 rounds, without received data triggers report0KEvent.
            if (duration > DURATION_PROTOCOL_DETECT * 8) {
                VpnMetricManager.report0KEvent(tunnelType, vpnInfoBean)
            }

            val currentDotBean = bean.location.currentDotBean
            // protocolMode 2 may switch between UDP and TCP; any other mode can only change node.
            if (currentDotBean != null && currentDotBean.protocolMode == 2) {
                if (isWorkInUDP) {
                    // Example: with udp2tcpTimeoutCount 3 and refreshTimeoutCount 6, a UDP link
                    // with 3 failures switches to TCP if TCP succeeded at least 3 times. Otherwise
                    // it waits for 6 failures and then changes node.
                    if (workInUDPFailCount >= udpToTcpTimeoutCount) {
                        if (workInOtherAvailableCount >= udpToTcpTimeoutCount) {
                            lastUDP2TCPTs.set(currentTimeMillis)
                            SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInUDP TCP可用")
                            notifyChangeSession(false)
                        } else if (workInUDPFailCount >= refreshTimeoutCount) {
                            SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInUDP 达到切换节点")
                            notifyChangeTunnel()
                        }
                    } else {
                        // Same idea driven by silence: with 3 and 6 the windows are 15 s and 30 s.
                        // At 20 s silent it switches to TCP if TCP is available, otherwise it
                        // waits until silence passes 30 s and then changes node.
                        val udpToTcpWindow = DURATION_PROTOCOL_DETECT * udpToTcpTimeoutCount
                        if (duration > udpToTcpWindow) {
                            if (workInOtherAvailableCount >= udpToTcpTimeoutCount) {
                                lastUDP2TCPTs.set(currentTimeMillis)
                                SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInUDP 无下行流量" + DURATION_PROTOCOL_DETECT * udpToTcpTimeoutCount + "s")
                                // 先切到另一个协议
                                notifyChangeSession(false)
                            } else if (duration > DURATION_PROTOCOL_DETECT * refreshTimeoutCount) {
                                SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInUDP 无下行流量" + DURATION_PROTOCOL_DETECT * refreshTimeoutCount + "s")
                                notifyChangeTunnel()
                            }
                        }
                    }
                } else if (workInUDPFailCount >= udpToTcpTimeoutCount) {
                    // On TCP, reaching refreshTimeoutCount failures changes node when
                    // reconnectable, otherwise falls back to UDP if UDP was seen available.
                    // Between the two thresholds nothing happens.
                    if (workInUDPFailCount >= refreshTimeoutCount) {
                        // only refresh when reConnect
                        if (reconnectable) {
                            SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInTCP 达到切换节点")
                            notifyChangeTunnel()
                        } else if (workInOtherAvailableCount >= udpToTcpTimeoutCount) {
                            SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInTCP udp可用")
                            notifyChangeSession(true)
                        }
                    }
                } else {
                    // If silence exceeds the refresh window, the same node-or-UDP choice applies.
                    // A healthy, non-silent TCP link returns to UDP only when UDP successes exceed
                    // tcp2udpAvailableCount and the last UDP-to-TCP switch was over an hour ago; a
                    // reset value of 0 always qualifies.
                    if (duration > DURATION_PROTOCOL_DETECT * udpToTcpTimeoutCount) {
                        if (duration > DURATION_PROTOCOL_DETECT * refreshTimeoutCount) {
                            if (reconnectable) {
                                SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInTCP 无下行流量" + DURATION_PROTOCOL_DETECT * refreshTimeoutCount + "s")
                                notifyChangeTunnel()
                            } else if (workInOtherAvailableCount >= udpToTcpTimeoutCount) {
                                SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInTCP 无下行流量" + DURATION_PROTOCOL_DETECT * udpToTcpTimeoutCount + "s udp可用 ")
                                notifyChangeSession(true)
                            }
                        }
                    } else if (workInOtherAvailableCount > tcpToUdpAvailableCount && currentTimeMillis - lastUdpToTcpTs > MAX_TIMESTAMP_TCP2UDP_AVOID) {
                        SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 双栈模式 workInTCP udp持续可用，1小时内没切过")
                        notifyChangeSession(true)
                    }
                }
            } else {
                // A single-protocol dot changes node after refreshTimeoutCount failures or
                // refreshTimeoutCount × 5 s of silence, so a count of 6 allows 30 s.
                if (workInUDPFailCount >= refreshTimeoutCount) {
                    SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 单栈模式 达到刷新模式")
                    notifyChangeTunnel()
                } else {
                    if (duration > DURATION_PROTOCOL_DETECT * refreshTimeoutCount) {
                        SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect 单栈模式 无下行流量" + DURATION_PROTOCOL_DETECT * refreshTimeoutCount + "s")
                        notifyChangeTunnel()
                    }
                }
            }
        }
        // Stats are reported every round, including rounds skipped during a reconnect.
        VpnMetricManager.reportStat(tunnelType, vpnInfoBean)
    }

    /**
     * Edge-triggered: a recovery event is sent or cleared only when the value flips.
     * notifyChangeSession resets the flag to false directly, without clearing the event.
     */
    private fun notifyNetworkQualityChanged(badNetwork: Boolean) {
        SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect notifyNetworkQualityChanged badNetwork=$badNetwork")
        // 只有网络质量变化时才进行操作
        if (isBadNetwork == badNetwork) {
            return
        }
        isBadNetwork = badNetwork
        if (isBadNetwork) {
            VpnMetricManager.sendVpnRecoveryEvent("fixing")
        } else {
            VpnMetricManager.clearVpnRecoveryEvent()
        }
    }

    /**
     * An empty or null stat string yields null and an error log, rather than an unparsed bean.
     */
    override fun getHandshakeStatus(): HandshakeStatusBean? {
        val result = Wireguard.getHandshakeStat()
        SdkUtils.bracketTag(logTag)
        if (result != null && "" != result) {
            return HandshakeStatusBean.parse(result)
        }
        SdkUtils.logError(logTag, " (wg0) [-] handshakeStat is empty", null)
        return null
    }

    /**
     * Any exception from the ping is logged and reported as unreachable (false).
     */
    override fun checkVpnServer(apiIp: String, apiPort: String): Boolean {
        try {
            val pingController = VpnPingModel().params(apiIp, apiPort)
            return pingController.executeSync() as Boolean
        } catch (e: Exception) {
            SdkUtils.logError(logTag, " (wg0) failed to check vpn server", e)
        }
        return false
    }

    /**
     * Returns the pending widget action id only while the lgn login flag holds and the action
     * still matches the current generation and identity. On logout the action is cleared; with no
     * match the prompt is cleared; either way it returns null.
     */
    fun currentWidgetActionId(): String? {
        synchronized(mfaSession) {
            if (widgetAction.hasEntry()) {
                if (!AppConfig.getBoolean("lgn")) {
                    widgetAction.clear()
                    vpnService.clearWidgetAuthPrompt()
                    return null
                }
                // The identity is rebuilt from the mode and location that would be chosen now. So
                // a change in settings since the prompt makes it differ and voids the action.
                val bean = VpnInfoBean()
                bean.mode = VpnUtils.getFitVpnMode(vpnService)
                bean.location = VpnUtils.getFitVpnLocation(vpnService, bean.mode)
                val location = bean.location
                if (location != null && location.isCloudNode) {
                    bean.exportId = VpnPrefs.getExportId()
                }
                val actionId = widgetAction.current(mfaSession.currentGeneration(), widgetIdentity(bean))
                if (actionId == null) {
                    vpnService.clearWidgetAuthPrompt()
                }
                return actionId
            }
        }
        return null
    }

    fun clearWidgetAction() = synchronized(mfaSession) { widgetAction.clear() }

    /**
     * Reads the connection state under the monitor; when it is disabled, this stops the current
     * generation with 10220024 and the stored message.
     */
    override fun disconnectIfDisabled() = synchronized(mfaSession) { VpnConnectionState.read().let { if (it.disabled) stopByDisposition(10220024, it.message, mfaSession.currentGeneration()) } }

    /**
     * The location part joins name, ip, type and isAuto with |, and a missing location gives
     * null|null|null|null. Any difference in user, host, mode, location or exportId yields a
     * different identity.
     */
    private fun widgetIdentity(vpnInfoBean: VpnInfoBean): WidgetConnectAction.Identity =
        WidgetConnectAction.Identity(AppConfig.getString("ur_id", "").orEmpty(), AppConfig.getString("activate_host", "").orEmpty(), vpnInfoBean.mode.mode,
            listOf(vpnInfoBean.location?.name, vpnInfoBean.location?.ip, vpnInfoBean.location?.type, vpnInfoBean.location?.isAuto)
                .joinToString("|"), vpnInfoBean.exportId)

    /**
     * Accepts only a cancel whose request id and generation match the active challenge. It
     * publishes a cancelled view, advances the generation with begin and stops pending work, then
     * broadcasts outside the monitor.
     */
    override fun cancelMfa(requestId: String, generation: Long) {
        val view: VpnInfoBean
        synchronized(mfaSession) {
            if (!mfaSession.matches(requestId, generation)) {
                SdkUtils.logWarn(logTag, " (wg0) [MFA] ignore stale cancel, generation=$generation")
                return
            }
            SdkUtils.logInfo(logTag, " (wg0) [MFA] cancel, generation=$generation")
            val pending = mfaSession.active()!!
            view = cancelledMfaView(pending.context.bean)
            mfaFinishedView = view
            cancelMfaWork(mfaSession.begin())
        }
        broadcastMfaFinished(view)
        mScope.launch {
            connectionLock.withLock {
                // The disconnect runs only if the session sits at the generation right after the
                // cancelled one, meaning nothing else began since this cancel.
                if (mfaSession.isCurrent(generation + 1L)) {
                    handleDisconnectVpnDetail(vpnInfoBean, true, false)
                }
            }
        }
    }

    /**
     * invalidateMfa(true) cancels any running work and yields the generation for the new attempt.
     * The old connection is torn down without user-break status and the new location is connected.
     */
    override fun changeLocation(bean: VpnInfoBean): VpnInfoBean {
        var result = bean
        val generation = invalidateMfa(true)
        connectionLock.withLock {
            try {
                if (mfaSession.isCurrent(generation)) {
                    handleDisconnectVpnDetail(vpnInfoBean, false, false)
                    result = connectVpnInternal(bean, generation)
                }
            } finally {
                // finishIfNoPending runs even on failure, and keeps the session if the new connect
                // paused for MFA.
                mfaSession.finishIfNoPending(generation)
            }
        }
        return result
    }

    /**
     * Does nothing unless connected or an MFA session is busy. It reconnects the current location
     * using the mode now in settings, copying exportId for cloud nodes and resetting the
     * location's try counts.
     */
    override fun changeMode(): VpnInfoBean? {
        val vpnInfoBean = this.vpnInfoBean
        if (vpnInfoBean == null || (vpnInfoBean.entity?.status != ConnStatus.ConnStatusSuccess && !mfaSession.isBusy())) return this.vpnInfoBean
        val generation = invalidateMfa(true)
        connectionLock.withLock {
            try {
                if (!mfaSession.isCurrent(generation)) return this.vpnInfoBean
                val changeMode = VpnInfoBean()
                changeMode.mode = VpnPrefs.getMode()
                this.vpnInfoBean?.let {
                    changeMode.location = it.location
                    if (it.location.isCloudNode) {
                        changeMode.exportId = VpnPrefs.getExportId()
                    }
                }
                VpnOperatorImplKt.resetLocationsTryCount(changeMode.location)
                handleDisconnectVpnDetail(this.vpnInfoBean, false, false)
                return connectVpnInternal(changeMode, generation)
            } finally {
                mfaSession.finishIfNoPending(generation)
            }
        }
    }

    /**
     * Adds a trace id if missing. If a session is already busy, beginIfIdle returns null and the
     * caller gets the pending view, the live bean or its own bean, in that order. Otherwise any
     * earlier work is cancelled and the connect runs under connectionLock.
     */
    override fun connectVpn(bean: VpnInfoBean): VpnInfoBean? {
        var result = bean
        if (bean.traceId.isNullOrEmpty()) {
            bean.traceId = VpnMetricManager.generateTraceId()
        }
        val generation = synchronized(mfaSession) {
            val widgetConnectActionId = bean.widgetConnectActionId
            if (widgetConnectActionId != null) {
                // A widget action id works once: when idle, not connected, equal to the current
                // widget action, and consumed for this generation and identity. It then becomes an
                // ordinary connect with source 0; anything else gets a rejected bean telling the
                // user to reconnect in the app.
                val consumed = !mfaSession.isBusy() &&
                        vpnInfoBean?.entity?.status != ConnStatus.ConnStatusSuccess &&
                        currentWidgetActionId() == widgetConnectActionId &&
                        widgetAction.consume(widgetConnectActionId, mfaSession.currentGeneration(), widgetIdentity(bean))
                if (consumed) {
                    bean.connectionSource = 0
                    bean.widgetConnectActionId = null
                } else {
                    val rejected = VpnInfoBean()
                    rejected.widgetConnectActionId = widgetConnectActionId
                    rejected.entity.status = ConnStatus.ConnStatusOther
                    rejected.entity.errorMessage = vpnService.getString(R.string.vpn_widget_reconnect_in_home)
                    return rejected
                }
            }
            val begin = mfaSession.beginIfIdle() ?: return mfaPendingView ?: vpnInfoBean ?: bean
            cancelMfaWork(begin)
        }
        connectionLock.withLock {
            try {
                if (mfaSession.isCurrent(generation)) {
                    result = connectVpnInternal(bean, generation)
                }
            } finally {
                mfaSession.finishIfNoPending(generation)
            }
        }
        return result
    }

    /**
     * Runs on the IO scope under connectionLock. take(result) yields the pending entry only for a
     * matching result, and stale results are logged and dropped. A non-zero portal code fails the
     * challenge; otherwise the connection resumes with the stored request. finishMfa always runs
     * afterwards.
     */
    override fun continueMfa(result: VpnMfaResult) {
        mScope.launch {
            connectionLock.withLock {
                val pending = mfaSession.take(result)
                if (pending == null) {
                    SdkUtils.logWarn(logTag, " (wg0) [MFA] ignore stale result, generation=${result.connectionGeneration}")
                } else {
                    val context = pending.context
                    synchronized(mfaSession) {
                        widgetMfaTimeoutJob?.cancel()
                        widgetMfaTimeoutJob = null
                    }
                    SdkUtils.logInfo(logTag, " (wg0) [MFA] resume, generation=${result.connectionGeneration}, portalCode=${result.portalErrorCode}")
                    try {
                        if (result.portalErrorCode != 0) {
                            failMfa(context, result.portalErrorCode, result.portalErrorMessage)
                        } else {
                            connectVpnInternal(context.bean, result.connectionGeneration, context.request)
                            // A resume that ends without success, including MFA pending again, is
                            // reported as failed while still current.
                            if (mfaSession.isCurrent(result.connectionGeneration) &&
                                    context.bean.entity.status != ConnStatus.ConnStatusSuccess) {
                                listener.onConnectFail(context.bean)
                            }
                        }
                    } catch (e: Exception) {
                        if (mfaSession.isCurrent(result.connectionGeneration)) {
                            // On an exception, a positive serverOperator code is reported as
                            // ConnStatusOther with that code; otherwise -1 is used with
                            // ConfigStatusFail.
                            val code = serverOperator.code.takeIf { it > 0 } ?: -1
                            val status = if (code > 0) ConnStatus.ConnStatusOther else ConnStatus.ConfigStatusFail
                            failMfa(context, code, serverOperator.message ?: "", status)
                        }
                    } finally {
                        finishMfa(result.connectionGeneration)
                    }
                }
            }
        }
    }

    /**
     * After the teardown, the callback list is killed and the scope cancelled, so launched jobs
     * stop and clients receive no further callbacks.
     */
    fun destroy() {
        val generation = invalidateMfa()
        connectionLock.withLock {
            if (mfaSession.isCurrent(generation)) {
                handleDisconnectVpnDetail(vpnInfoBean, false, false)
            }
        }
        mfaCallbacks.kill()
        mScope.cancel()
    }

    /**
     * Tears down the stored bean, or the argument when none is stored, with user-break status. It
     * returns true even when the teardown was skipped because the generation had already moved on.
     */
    override fun disconnectVpn(bean: VpnInfoBean?): Boolean {
        var disconnected = true
        val generation = invalidateMfa()
        connectionLock.withLock {
            if (mfaSession.isCurrent(generation)) {
                disconnected = handleDisconnectVpnDetail(this.vpnInfoBean ?: bean, true, false)
            }
        }
        return disconnected
    }

    /**
     * An expired widget action clears the prompt as a side effect. While MFA is busy and not
     * connected, the pending snapshot is returned. A connected bean gets fresh traffic statistics
     * attached before it is returned.
     */
    override fun getVpnStatus(): VpnInfoBean? {
        val hasEntry = synchronized(mfaSession) { widgetAction.hasEntry() }
        if (hasEntry && currentWidgetActionId() == null) {
            vpnService.clearWidgetAuthPrompt()
        }
        if (mfaSession.isBusy() && vpnInfoBean?.entity?.status != ConnStatus.ConnStatusSuccess) {
            mfaPendingView?.let { return it }
        }
        try {
            val vpnInfoBean = this.vpnInfoBean
            if (vpnInfoBean != null) {
                if (vpnInfoBean.entity?.status == ConnStatus.ConnStatusSuccess) {
                    val info = VpnInfoBean.StatisticInfo()
                    info.setReceiveQps(Wireguard.getVpnReceiveQps())
                    info.setSendQps(Wireguard.getVpnSendQps())
                    info.setSendBytes(Wireguard.getVpnSendBytes())
                    info.setReceiveBytes(Wireguard.getVpnReceiveBytes())
                    Wireguard.isBreak()
                    this.vpnInfoBean!!.entity.setStatisticInfo(info)
                    return this.vpnInfoBean
                }
                return this.vpnInfoBean
            }
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "exception", e)
        }
        return null
    }

    /**
     * Posts the hotspot notification, then disconnects. The error fields are written after
     * disconnectVpn, so code 21031001 and the hotspot message replace the user-break status set by
     * teardown.
     */
    fun handleHotspotDetected() {
        val vpnInfoBean = this.vpnInfoBean
        if (vpnInfoBean == null) {
            SdkUtils.logInfo(logTag, " (wg0) handleHotspotDetected: no vpnInfoBean, skip")
            return
        }
        val notificationManager = NotificationManagerCompat.from(TopGoApplication.instance)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (TopGoApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .createNotificationChannel(AppNotificationChannel.DEFAULT.channel)
        }
        val builder = NotificationCompat.Builder(TopGoApplication.instance)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(AppNotificationChannel.DEFAULT.channel.id)
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(TopGoApplication.instance.getString(R.string.vpn_tips_title_hotspot_detected))
                .setContentText(TopGoApplication.instance.getString(R.string.vpn_tips_desc_hotspot_detected))
                .setContentIntent(null)
                .setAutoCancel(true)
        notificationManager.notify(null, noticeId, builder.build())
        try {
            disconnectVpn(vpnInfoBean)
            SdkUtils.logInfo(logTag, " (wg0) handleHotspotDetected: disconnect by hotspot")
            vpnInfoBean.entity.status = ConnStatus.ConnStatusOther
            vpnInfoBean.entity.errorCode = 21031001
            vpnInfoBean.entity.errorMessage = TopGoApplication.instance.getString(R.string.vpn_tips_desc_hotspot_detected)
            setVpnStatus(vpnInfoBean)
        } catch (e: Exception) {
            SdkUtils.logError(logTag, " (wg0) handleHotspotDetected: failed to disconnect vpn", e)
        }
    }

    /**
     * During MFA it reports only the stored status. Otherwise a failed tunnel check while the bean
     * claims success starts a streak. Example: first failure at 0 s stores the time; at 15.9 s the
     * whole seconds are 15, not over 15; at 16 s the bean becomes ConnBreakSystemController and is
     * torn down.
     */
    override fun isVpnOk(): Boolean {
        if (mfaSession.isBusy()) {
            return vpnInfoBean?.entity?.status == ConnStatus.ConnStatusSuccess
        }
        val checkVpnConnectOk = wgaOperator.checkVpnConnectOk()
        if (!checkVpnConnectOk) {
            val vpnInfoBean = this.vpnInfoBean
            if (vpnInfoBean != null && vpnInfoBean.entity.status == ConnStatus.ConnStatusSuccess) {
                if (lastIsVpnStatusNotRightTime != 0L &&
                        (System.currentTimeMillis() - lastIsVpnStatusNotRightTime) / 1000 > intervalBreakWhenStatusNotRight) {
                    VpnMetricManager.reportAbnormalClose(Wireguard.getVpnNetType().toInt(), this.vpnInfoBean)
                    this.vpnInfoBean!!.entity.status = ConnStatus.ConnBreakSystemController
                    handleDisconnectVpnDetail(this.vpnInfoBean, false)
                }
                if (lastIsVpnStatusNotRightTime == 0L) {
                    lastIsVpnStatusNotRightTime = System.currentTimeMillis()
                }
                return checkVpnConnectOk
            }
        }
        // Any passing check, or a bean that is not connected, ends the failure streak.
        lastIsVpnStatusNotRightTime = 0L
        return checkVpnConnectOk
    }

    /**
     * Acts only on a connected stored bean. Outside reconnect it marks ConnBreakTryAllLocation and
     * tears down. During a reconnect it only sets reConnectStatus, leaving the live connection up.
     */
    @Throws(RemoteException::class)
    fun connectTimeoutAfterTryAllLocation(isReconnect: Boolean) {
        val vpnInfoBean = this.vpnInfoBean ?: return
        if (vpnInfoBean.entity.status == ConnStatus.ConnStatusSuccess) {
            if (!isReconnect) {
                this.vpnInfoBean?.entity?.status = ConnStatus.ConnBreakTryAllLocation
                handleDisconnectVpnDetail(this.vpnInfoBean, false)
                return
            }
            this.vpnInfoBean?.entity?.reConnectStatus = ConnStatus.ConnBreakTryAllLocation
        }
    }

    /**
     * Same preconditions as generateVpnReportBean, but builds a type 101 report and sends it as a
     * disconnect.
     */
    fun reportServerDisconnected(bean: VpnInfoBean?, service: WgaVpnService?) {
        if (bean == null) return
        val location = bean.location
        if (location != null && bean.entity != null && bean.entity.params != null &&
                bean.entity.params.localParams != null && bean.mode != null) {
            val currentDotBean = location.currentDotBean
            if (currentDotBean != null && currentDotBean.apiIp != null) {
                val reportBean = VpnReportBean(
                        101,
                        location.currentDotBean.name,
                        location.currentDotBean.apiIp,
                        location.currentDotBean.apiPort,
                        bean.entity.params.localAddr,
                        bean.entity.params.localParams.localPublicKey,
                        bean.mode.name
                )
                if (mReportOperater == null) {
                    mReportOperater = VpnReportOperator()
                }
                SdkUtils.logInfo(logTag, " (wg0) reportDisconnectVpn reson by reportServerDisconnected")
                mReportOperater?.reportDisconnectVpn(reportBean)
            }
        }
    }

    /**
     * Sends an immediate connect report in reconnect context, so it goes out even while timer
     * reports are paused; skipped once stopped.
     */
    override fun requestConnectionReport() {
        mScope.launch {
            connectionLock.withLock {
                if (!isStop.get()) {
                    reportServerConnectVpn(vpnInfoBean, true)
                }
            }
        }
    }

    override fun requestWidgetStatus() {
        vpnService.sendWidgetStatus()
    }

    /**
     * Conditions are checked without a lock and again under connectionLock plus the monitor,
     * because another operation may begin in between. Only then does it take a new generation with
     * begin.
     */
    fun tryReConnectVpn(bean: VpnInfoBean): Pair<VpnInfoBean, JSONArray> {
        if (!isStop.get() && !isReConnecting && !mfaSession.isBusy() && !VpnConnectionState.read().disabled) {
            connectionLock.withLock {
                val generation = synchronized(mfaSession) {
                    if (isStop.get() || isReConnecting || mfaSession.isBusy() || VpnConnectionState.read().disabled) {
                        return Pair(bean, JSONArray())
                    }
                    mfaSession.begin()
                }
                return tryReConnectVpnInternal(bean, generation)
            }
        }
        return Pair(bean, JSONArray())
    }

    /**
     * An interval of 0 or less disables detection. Every interval seconds the current dot is
     * probed. More than maxCount consecutive failures switch the tunnel to TCP and end the job;
     * for example, maxCount 3 switches on the 4th failure. A success resets the count.
     */
    private fun tryMtuDetect(interval: Int, maxCount: Int) {
        if (interval <= 0) {
            return
        }
        mMtuDetectJob?.cancel()
        mMtuDetectJob = mScope.launch {
            repeat(Int.MAX_VALUE) {
                if (!isActive) {
                    return@repeat
                }
                vpnInfoBean?.location?.currentDotBean?.let { currentDot ->
                    val ip = currentDot.apiIp
                    val port = currentDot.vpnPort
                    val result = withContext(Dispatchers.IO) {
                        mtuDetectResult(ip, port)
                    }
                    SdkUtils.logInfo(logTag, " (wg0) tryMtuDetect ip=$ip port=$port mtu=${vpnInfoBean!!.selectedMtu}  result=$result")
                    if (!result) {
                        val failedCount = mMtuDetectFailedCount.incrementAndGet()
                        SdkUtils.logInfo(logTag, " (wg0) mtu detect failed count=$failedCount mtuDetectMaxCount=$maxCount")
                        if (failedCount > maxCount) {
                            // 切换tcp
                            mMtuDetectFailedCount.set(0)
                            val back = Wireguard.switchToTcp()
                            SdkUtils.logInfo(logTag, " (wg0) mtu detect switch to tcp result=$back")
                            mMtuDetectJob?.cancelAndJoin()
                            return@launch
                        }
                    } else {
                        mMtuDetectFailedCount.set(0)
                    }
                }
                delay(interval * 1000L)
            }
        }
    }

    /**
     * Usage is bytes sent plus received since the previous check, and the first check after a
     * reset compares against 0. Example: threshold 1000 and disConnIdleTime 5, so 600 bytes in a
     * minute counts as idle, and five idle minutes in a row disconnect.
     */
    private fun runDisConnIdle() {
        val vpnInfoBean = this.vpnInfoBean  ?: return
        if (vpnInfoBean.entity?.status != ConnStatus.ConnStatusSuccess) {
            return
        }
        val currentDot = this.vpnInfoBean?.location?.currentDotBean ?: return
        val threshold = currentDot.disConnIdleThreshold
        val maxCount = currentDot.disConnIdleTime

        val rxBytes = Wireguard.getVpnReceiveBytes()
        val txBytes = Wireguard.getVpnSendBytes()
        val rxDelta = rxBytes - mLastRxBytes.get()
        val usage = txBytes - mLastTxBytes.get() + rxDelta
        mLastRxBytes.set(rxBytes.toLong())
        mLastTxBytes.set(txBytes.toLong())

        SdkUtils.logInfo(logTag, " (wg0) tryPerformIdleTime usage = $usage threshold = ${threshold}")
        if (usage < threshold) {
            SdkUtils.logInfo(logTag, " (wg0) tryPerformIdleTime idleCount = ${mIdleCount.incrementAndGet()}")
        } else {
            mIdleCount.set(0)
        }
        if (mIdleCount.get() >= maxCount) {
            SdkUtils.logInfo(logTag, " (wg0) auto disconnect type=1")
            mIdleCount.set(0)
            disconnectVpn(this.vpnInfoBean)
            TimeoutScheduler.remove(disConnIdleRunnable)
            val currentTimeMillis = System.currentTimeMillis()
            MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).encode("auto_disconnect_time", currentTimeMillis)
            MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).encode("auto_disconnect_type", 1)
        } else {
            TimeoutScheduler.schedule(disConnIdleRunnable, 60 * 1000L)
        }
    }

    /**
     * disConnOvertimeMaxTime is in minutes; for example, 480 disconnects once uptime reaches
     * 28,800,000 ms, checked every 30 s.
     */
    private fun runDisConnOvertime() {
        val vpnInfoBean = this.vpnInfoBean  ?: return
        if (vpnInfoBean.entity?.status != ConnStatus.ConnStatusSuccess) {
            return
        }
        val currentDot = this.vpnInfoBean?.location?.currentDotBean ?: return
        val maxTime = currentDot.disConnOvertimeMaxTime

        val duration = System.currentTimeMillis() - lastConnectedTimeStamp
        SdkUtils.logInfo(logTag, " (wg0) tryPerformOvertime maxTime=$maxTime duration = ${duration}")
        if (duration >= maxTime * 60 * 1000L) {
            SdkUtils.logInfo(logTag, " (wg0) auto disconnect type=2")
            disconnectVpn(this.vpnInfoBean)
            val currentTimeMillis = System.currentTimeMillis()
            MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).encode("auto_disconnect_time", currentTimeMillis)
            MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).encode("auto_disconnect_type", 2)
        } else {
            TimeoutScheduler.schedule(disConnOvertimeRunnable, 30 * 1000L)
        }
    }

    /**
     * Disconnects when the configured intranet target is reachable (result true) and reschedules
     * while it is not. runBlocking blocks the thread running the runnable for up to the timeout.
     */
    private fun runDisConnDetect() {
        val vpnInfoBean = this.vpnInfoBean ?: return
        if (vpnInfoBean.entity?.status != ConnStatus.ConnStatusSuccess) {
            return
        }
        val currentDot = this.vpnInfoBean?.location?.currentDotBean ?: return
        val interval = currentDot.disConnDetectInterval
        val timeout = currentDot.disConnDetectTimeout
        val ip = currentDot.disConnDetectIp
        val port = currentDot.disConnDetectPort
        // IPv6 hosts are bracketed only for the log line; intranetDetect gets the raw ip.
        val locationUrl = if (AddressUtils.isIpv6(ip)) "[$ip]:$port" else "$ip:$port"
        // Seconds are turned into ms and clamped into Int range, so a negative timeout becomes 0.
        val timeoutMillis = (timeout * 1000L).coerceIn(0L, 2147483647L).toInt()
        val result = runBlocking { intranetDetectResult(ip, port, timeoutMillis) }
        SdkUtils.logInfo(logTag, " (wg0) tryIntranetDetect locationUrl=$locationUrl result=$result")
        if (result) {
            SdkUtils.logInfo(logTag, " (wg0) auto disconnect type=3")
            disconnectVpn(this.vpnInfoBean)
            TimeoutScheduler.remove(disConnDetectRunnable)
            val currentTimeMillis = System.currentTimeMillis()
            MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).encode("auto_disconnect_time", currentTimeMillis)
            MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).encode("auto_disconnect_type", 3)
            return
        }
        TimeoutScheduler.schedule(disConnDetectRunnable, interval * 1000L)
    }

    /**
     * Switches the tunnel protocol and forces a new handshake. A switch result of "0" is reported
     * as status 0 with an empty error, and any other string is reported as failure with that
     * string. Counters and the bad-network flag are reset afterwards.
     */
    private fun notifyChangeSession(udp: Boolean) {
        SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect notifyChangeSession udp=$udp")
        val tunnelType = Wireguard.getVpnNetType().toInt()
        val start = System.currentTimeMillis()
        val switchResult = if (udp) {
            Wireguard.switchToUdp()
        } else {
            Wireguard.switchToTcp()
        }
        Wireguard.reHandshake()
        VpnMetricManager.reportSwitchProtoEvent(vpnInfoBean, tunnelType, if ("0" == switchResult) 0 else 1, if ("0" == switchResult) "" else switchResult, System.currentTimeMillis() - start, ProtocolDetectStat(mUdpDetectFailedCount.get(), mUdpDetectSuccessCount.get(), mTcpDetectFailedCount.get(), mTcpDetectSuccessCount.get()))
        isBadNetwork = false
        resetProtocolDetectCount()
    }

    /**
     * Stores the counters with the switch-node event before resetting them, then asks the service
     * to reconnect, which reaches reConnectVpn.
     */
    private fun notifyChangeTunnel() {
        SdkUtils.logInfo(logTag, " (wg0) [+] tryProtocolDetect notifyChangeTunnel")
        VpnMetricManager.storeSwitchNodeEvent(mUdpDetectFailedCount.get(), mUdpDetectSuccessCount.get(), mTcpDetectFailedCount.get(), mTcpDetectSuccessCount.get())
        resetProtocolDetectCount()
        lastUDP2TCPTs.set(0)
        vpnService.reConnectVpn()
    }

    /**
     * Makes up to 3 attempts. Each one picks the best location again, fetches reconnect params and
     * reconnects in place, and per-node failures are added to the returned array. A config failure
     * restores the old location and returns at once. A handshake result of 2 reports and finalises
     * success.
     */
    internal fun tryReConnectVpnInternal(vpnInfoBean: VpnInfoBean, generation: Long): Pair<VpnInfoBean, JSONArray> {
        val bean = vpnInfoBean
        lastIsVpnStatusNotRightTime = 0
        setVpnStatus(bean)
        pauseConnectReportForReconnect("tryReConnectVpn before disconnect old dot")
        var triedCount = 0L
        val fall = JSONArray()
        // 重连三次
        while (triedCount < 3L && !isStop.get() && mfaSession.isCurrent(generation) && !VpnConnectionState.read().disabled) {
            // The report bean is built from the old location before it is replaced, so the
            // disconnect reported below names the previous dot.
            val reportBean = generateVpnReportBean(bean)
            val oldLocation = bean.location
            val currentDot = bean.location.currentDotBean
            val newLocation = VpnUtils.getFitVpnLocation(TopGoApplication.instance, bean.mode)
            bean.location = newLocation
            SdkUtils.logInfo(logTag, " (wg0) reConnectVpn pingpong end location = ${getVpnStatus()?.location}")
            val reconnectVpnConfigParams = serverOperator.getVpnConfigParams4ReConnect(bean)
            if (disconnectIfGenerationChanged(bean, generation)) return Pair(bean, fall)
            if (reconnectVpnConfigParams == null) {
                bean.location?.currentDotBean?.let {
                    fall.put(JSONObject().put("node_id", it.id).put("msg", "get config failed, code:${serverOperator.code},message:${serverOperator.message}"))
                }
                // On config failure the bean gets back its old location and current dot, so the
                // live tunnel's data stays correct.
                bean.location = oldLocation
                oldLocation.currentDotBean = currentDot
                SdkUtils.logInfo(logTag, " (wg0)  code = ${serverOperator.code} message = ${serverOperator.message}")
                if (!DpopVpnRecovery.isRecoveryError(serverOperator.code)) {
                    if (serverOperator.code == -1 || TextUtils.isEmpty(serverOperator.message)) {
                        bean.entity.reConnectStatus = ConnStatus.ConfigStatusFail
                    } else {
                        bean.entity.reConnectStatus = ConnStatus.ConnStatusOther
                        bean.entity.errorCode = serverOperator.code
                        bean.entity.errorMessage = serverOperator.message
                    }
                } else {
                    bean.entity.reConnectStatus = ConnStatus.ConnStatusOther
                    bean.entity.errorCode = serverOperator.code
                    bean.entity.errorMessage = serverOperator.message
                }
                setVpnStatus(bean)
                // A disposition code ends the reconnect with no retry and without resuming
                // reports.
                if (stopByServerDisposition(serverOperator.code, serverOperator.message ?: "", generation)) return Pair(bean, fall)
                resumeConnectReportAfterReconnect(bean)
                return Pair(bean, fall)
            }
            bean.entity.params = reconnectVpnConfigParams
            SdkUtils.logInfo(logTag, " (wg0) reportDisconnectVpn reson by tryReConnectVpn, disconnect old dot")
            if (reportBean != null) {
                mReportOperater?.reportDisconnectVpn(reportBean)
            }
            if (disconnectIfGenerationChanged(bean, generation)) return Pair(bean, fall)
            // reConnectVpn on WgaOperator sets reConnectStatus, which decides below whether a
            // handshake is awaited.
            wgaOperator.reConnectVpn(bean, reconnectVpnConfigParams)
            if (disconnectIfGenerationChanged(bean, generation)) return Pair(bean, fall)
            if (bean.entity.reConnectStatus.code == ConnStatus.ConnStatusSuccess.code) {
                saveWaitDisconnectStatus(bean)
                val resultCode = performVpnHandshakeWatcher(bean, true)
                if (disconnectIfGenerationChanged(bean, generation)) return Pair(bean, fall)
                if (resultCode == 2) {
                    // The reconnect-context report is sent before finalising, while timer reports
                    // are still paused. finalizeReconnectSuccess then unpauses them and restarts
                    // the timer 60 s later.
                    synchronized(mfaSession) { if (!mfaSession.isCurrent(generation)) return Pair(bean, fall)
                        reportServerConnectVpn(bean, true)
                        finalizeReconnectSuccess(bean) }
                    break
                }
                bean.handshakeRetryDotCount += 1
                bean.location?.currentDotBean?.let {
                    fall.put(JSONObject().put("node_id", it.id).put("msg", "reconnect failed, handshake failed"))
                }
                // The third failed handshake marks reConnectStatus ConnBreakTryAllLocation; the
                // live status is left as it was.
                if (bean.handshakeRetryDotCount >= 3L) {
                    bean.entity?.reConnectStatus = ConnStatus.ConnBreakTryAllLocation
                }
            } else {
                bean.location?.currentDotBean?.let {
                    fall.put(JSONObject().put("node_id", it.id).put("msg", "reconnect failed, code:${bean.entity?.reConnectStatus?.code},message:${bean.entity?.reConnectStatus?.msg}"))
                }
            }
            triedCount += 1
        }
        SdkUtils.bracketTag(logTag)
        SdkUtils.logInfo(logTag, " (wg0) reconnectVpn status = ${bean.entity.reConnectStatus}")
        // Any outcome other than success unpauses timer reports and queues a retry 30 s later.
        if (bean.entity.reConnectStatus != ConnStatus.ConnStatusSuccess) {
            SdkUtils.bracketTag(logTag)
            isReconnectReportPaused.set(false)
            retryReConnectVpn()
        }
        return Pair(bean, fall)
    }

    /**
     * Writes 101 into the store opened for vpn_disconnect_tats, under a key built by
     * EventUtil.toKey from the report bean and 102; skipped when no report bean can be built.
     */
    private fun saveWaitDisconnectStatus(vpnInfoBean: VpnInfoBean) {
        val reportBean = generateVpnReportBean(vpnInfoBean)
        if (reportBean != null) {
            val key = StateMarkers.buildReportKey(reportBean, 102)
            SdkUtils.bracketTag("z72")
            val kv = MMKV.mmkvWithID("vpn_disconnect_tats")
            kv.putInt(key, 101)
        }
    }

    /**
     * A widget start that ended neither connected nor waiting on MFA releases the foreground
     * state.
     */
    fun finishWidgetStartWithoutTunnel() = synchronized(mfaSession) { if (!mfaSession.isBusy() && vpnInfoBean?.entity?.status != ConnStatus.ConnStatusSuccess) vpnService.leaveForeground() }
    /**
     * A new network invalidates the detect counters and the switch-back timer.
     */
    override fun onNetworkConnected() { resetProtocolDetectCount(); lastUDP2TCPTs.set(0) }

    /**
     * One reserved transaction code goes to onRevoke, bypassing the stub's interface dispatch;
     * every other code is handled normally.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code == 0x00FFFFFF) { onRevoke(); return true }
        return super.onTransact(code, data, reply, flags)
    }

    private fun onRevoke() { SdkUtils.logInfo(logTag, " (wg0) onRevoke need sttry reConnectop vpn service"); try { vpnService.onRevoke() } catch (e: Exception) { SdkUtils.logError(logTag, " (wg0) try revoke vpnservice failed", e) } }

    /**
     * If a retry is queued, it is cancelled and a reconnect is requested from the service at once.
     */
    override fun checkAndRetryReConnect() { if (isWaitRetryReConnecting) { TimeoutScheduler.remove(reconnectVpnRunnable); vpnService.reConnectVpn() } }

    /**
     * Refuses while already reconnecting, stopped, busy or disabled, returning the bean. It
     * fetches the node list, from cache if the request fails, requires a node that supports
     * reconnect and refreshes ping data. It gives up if the stored bean is not connected or all
     * nodes ping slow. isReConnecting is cleared in finally.
     */
    override fun reConnectVpn(bean: VpnInfoBean): VpnInfoBean? {
        val generation = synchronized(mfaSession) { if (isReConnecting || isStop.get() || mfaSession.isBusy() || VpnConnectionState.read().disabled) return bean
            isWaitRetryReConnecting = false
            isReConnecting = true
            mfaSession.begin() }
        SdkUtils.logInfo(logTag, " (wg0) go reConnectVpn")
        try {
            return runBlocking {
                val vpnNetType = Wireguard.getVpnNetType().toInt()
                val tryDotStartTime = System.currentTimeMillis()
                val fall = JSONArray()
                val result: BaseResponse<*>? = try {
                    withContext(Dispatchers.IO) { requestVpnLocations() }
                } catch (e: Throwable) {
                    SdkUtils.logError(logTag, " (wg0) reConnectVpn request vpn locations error", e)
                    try { withContext(Dispatchers.IO) { loadCachedVpnLocations() } } catch (e1: Throwable) { SdkUtils.logError(logTag, " (wg0) reConnectVpn request vpn locations by cache error", e1); null }
                }
                // The generation is checked after each suspension; a stale reconnect returns the
                // argument bean unchanged.
                if (!mfaSession.isCurrent(generation)) return@runBlocking bean
                // With no usable node list, a retry is queued and null is returned.
                if (result == null || result.code != 0) {
                    fall.put(JSONObject().put("node_id", bean.location.currentDot.id).put("msg", "no support nodes"))
                    VpnMetricManager.reportSwitchNodeEvent(bean, bean.location.currentDot.id, 0, vpnNetType, 1, fall, 1, System.currentTimeMillis() - tryDotStartTime)
                    retryReConnectVpn()
                    SdkUtils.logInfo(logTag, " (wg0) reConnectVpn no location")
                    return@runBlocking null
                }
                @Suppress("UNCHECKED_CAST")
                val dots = result.data as List<VpnLocationBean.VpnDotBean>?
                val supportReconnect = dots?.any { it.supportReconnect() } == true
                fall.put(JSONObject().put("node_id", bean.location.currentDot.id).put("msg", "not support reconnect"))
                if (!supportReconnect) {
                    VpnMetricManager.reportSwitchNodeEvent(bean, bean.location.currentDot.id, 0, vpnNetType, 1, fall, 1, System.currentTimeMillis() - tryDotStartTime)
                    return@runBlocking null
                }
                val beans = VpnListUtils().toLocationList(dots)
                VpnLocationCacheManager.setVpnLocBeans(beans)
                VpnLocationPingManager.excuteSuspend(VpnLocationCacheManager.getVpnLocBeans())
                // Pinging can take long, so the generation is checked again before the stored bean
                // is read.
                if (!mfaSession.isCurrent(generation)) return@runBlocking bean
                SdkUtils.logInfo(logTag, " (wg0) reConnectVpn pingpong end result ${VpnLocationCacheManager.getVpnLocBeans()}")
                val vpnInfoBean = this@VpnManagerImpl.vpnInfoBean
                if (vpnInfoBean == null || vpnInfoBean.entity == null || vpnInfoBean.entity.status.code != ConnStatus.ConnStatusSuccess.code) {
                    return@runBlocking vpnInfoBean
                }
                val allNodePingSlow = VpnLocationCacheManager.getVpnLocBeans()?.let { VpnLocationPingManager.isAllNodePingSlow(it) }
                if (allNodePingSlow == true) {
                    SdkUtils.logInfo(logTag, " (wg0) reconnectVpn failed allNodePingSlow = $allNodePingSlow")
                    fall.put(JSONObject().put("node_id", bean.location.currentDot.id).put("msg", "all nodes ping slow"))
                    VpnMetricManager.reportSwitchNodeEvent(bean, bean.location.currentDot.id, 0, vpnNetType, 1, fall, 1, System.currentTimeMillis() - tryDotStartTime)
                    retryReConnectVpn()
                    return@runBlocking vpnInfoBean
                }
                // Retry counters are cleared so the new round gets its full 3 handshake attempts
                // per bean.
                vpnInfoBean.resetHandshakeRetryDotCount()
                VpnOperatorImplKt.resetLocationsTryCount(vpnInfoBean.location)
                val oldNodeName = bean.location.currentDotBean.name
                val oldNodeId = bean.location.currentDotBean.id
                // Runs on IO inside runBlocking, so the calling binder thread waits for the whole
                // reconnect.
                val info: Pair<VpnInfoBean, JSONArray>? = withContext(Dispatchers.IO) { tryReConnectVpnInternal(vpnInfoBean, generation) }
                info?.let {
                    VpnMetricManager.reportSwitchNodeEvent(bean, oldNodeId, bean.location.currentDot.id, vpnNetType, if (it.first?.entity?.reConnectStatus == ConnStatus.ConnStatusSuccess) 0 else 1, it.second, 1, System.currentTimeMillis() - tryDotStartTime, oldNodeName, bean.location.currentDot.name)
                    // Only a successful reconnect clears the bad-network flag; the reported old
                    // node id and name were read before the bean's location was replaced.
                    if (it.first?.entity?.reConnectStatus == ConnStatus.ConnStatusSuccess) {
                        isBadNetwork = false
                    }
                }
                info?.first
            }
        } finally { isReConnecting = false }
    }

}
