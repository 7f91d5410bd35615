/*
 * Runs one VPN tunnel session through the Tgw engine. start collects a network snapshot, fetches
 * the startup configuration, builds the TUN interface and launches Tgw.run on its descriptor. It
 * then pushes servers, routing policy, JWT, DNS and exclude domains to Tgw. A start that fails or
 * throws after entering the foreground ends in forceStop, which tears down DPoP, the engine, the
 * TUN descriptor, the foreground state, the network binding and every installed callback.
 * isRunning, connectedSince, the callback fields and the traffic snapshot are shared between
 * start, the stop paths and getStatus, and the runtime update methods forward to Tgw and map
 * exceptions to -1.
 *
 * Runs a blocking task on a daemon thread and waits up to timeoutMs for it. If the task finishes
 * in time, its code comes back as immediateResultCode. Otherwise that is null, and the caller keeps
 * the thread, whose code later reaches onFinished.
 */
package com.bytedance.topgo.base.vpn.ztna

import android.net.IpPrefix
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.net.LocalDnsSelector
import com.bytedance.topgo.base.vpn.ztna.net.PhysicalNetworkProvider
import com.bytedance.topgo.bean.ZtnaServerItemBean
import com.bytedance.topgo.bean.ZtnaServerListBean
import com.bytedance.topgo.bean.ZtnaSettingBean
import com.bytedance.topgo.bean.ZtnaStartParams
import com.bytedance.topgo.bean.ZtnaStartResult
import com.bytedance.topgo.bean.ZtnaStatusInfo
import com.bytedance.topgo.bean.ZtnaTrafficConfigBean
import com.bytedance.topgo.network.TopGoHost
import com.corplink.Tgw
import com.tencent.mmkv.MMKV

import java.net.InetAddress
import java.net.NetworkInterface
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ApmConfig
import unnamed.ApmEventUtils
import unnamed.AppConfig
import unnamed.DeviceUtils
import com.bytedance.topgo.utils.NetworkUtils
import unnamed.SdkUtils
import unnamed.NetWorkUtils
import unnamed.TelnetChecker

/**
 * Holds at most one tunnel session at a time; tunInterface, isRunning, connectedSince and the
 * callback fields are reset together only in forceStop.
 */
class TgwOperator(
    private val vpnService: ZtnaVpnService
) {
    companion object {
        private const val TAG = "TgwOperator"

        /**
         * Window in milliseconds passed to launchBlockingRunWithFailureWindow; launchNativeEngine
         * treats a non-null, non-zero immediateResultCode from it as a start failure.
         */
        private const val TGW_RUN_FAILURE_WINDOW_MS = 100L

        /** Tgw.run's late result on its worker thread (unnamed.CallbackDispatcher 28). */
        @JvmStatic
        fun handleCode(ret: Int): Any {
            SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.run async completed ret=$ret")
            if (ret != 0) {
                SdkUtils.logError(TAG, " (ztna) [ZTNA] Tgw.run async failed ret=$ret", null)
            }
            return Unit
        }

        /** A Tgw engine event for the trace id (unnamed.DelegatingCallback's onEvent): logged, and sent to APM when on. */
        @JvmStatic
        fun onEventCallback(traceId: String, content: String) {
            SdkUtils.logInfo(TAG, " (ztna) [TGW][EVENT] traceId=$traceId, $content")
            if (!ApmConfig.enabled) {
                return
            }
            SdkUtils.logDebug("ApmEventUtils", "sendEvent $content")
            GlobalScope.launch(Dispatchers.IO) {
                ApmEventUtils.sendEventContent(content)
            }
        }
    }

    private val configFetcher = ZtnaConfigFetcher()
    private val serverAddressResolver = ZtnaServerAddressResolver.physicalNetworkResolver()
    private val userPreference = ZtnaUserPreference()
    /**
     * Lazy, so the DPoP controller is opened only when applyAuthentication first reads it;
     * forceStop checks isInitialized so a stop never opens it just to close it.
     */
    private val dpop = lazy { TgwDpopController.open(vpnService.applicationContext) }
    private val trafficCounterCalculator = TgwTrafficCounterCalculator()
    /**
     * Written from the Tgw traffic callback and read by getStatus; swapping whole snapshots
     * through the AtomicReference means a reader never sees half of an update.
     */
    private val trafficSnapshotRef = AtomicReference(ZtnaTrafficSnapshot())
    /**
     * Set by establishTun; its fd is handed to Tgw.run, and it is closed and nulled only in
     * forceStop.
     */
    private var tunInterface: ParcelFileDescriptor? = null

    /**
     * Becomes true only at the end of a fully successful startInternal and false as the first step
     * of forceStop.
     */
    private var isRunning: Boolean = false
    private var connectedSince: Long = 0L

    /**
     * Each field is non-null while its callback is registered with Tgw; the install methods return
     * early when it is set and the uninstall methods when it is null, so repeated calls do
     * nothing.
     */
    private var tgwLogCallback: Tgw.LogCallback? = null
    private var tgwTrafficStatusCallback: Tgw.TrafficStatusCallback? = null
    private var tgwEventCallback: Tgw.EventCallback? = null
    private var tgwProtectCallback: Tgw.ProtectCallback? = null

    /**
     * The try/finally runs forceStop for every outcome except a successful result, so a half-built
     * session never stays up.
     */
    suspend fun start(params: ZtnaStartParams): ZtnaStartResult {
        // This early return sits before the try block, so forceStop does not run for it.
        if (!vpnService.enterConnectingForeground()) {
            return ZtnaStartResult.localFailure(
                21621004,
                "foreground"
            )
        }
        val phaseRecorder = ZtnaPhaseRecorder(ZtnaPhaseRecorder.Companion.generateTraceId())
        SdkUtils.logInfo(
            TAG,
            " (ztna) [ZTNA] connect begin, traceId=${phaseRecorder.traceId}, " +
                "mtu=${params.mtu}, tun=${params.tunAddress}/${params.tunPrefix}"
        )
        var completedResult: ZtnaStartResult? = null
        try {
            // Any exception from startInternal, coroutine cancellation included since it is an
            // Exception, becomes a local failure result instead of propagating.
            val result = try {
                startInternal(params, phaseRecorder)
            } catch (e: Exception) {
                SdkUtils.logError(TAG, " (ztna) [ZTNA] connect unexpected error", e)
                ZtnaStartResult.localFailure(
                    21621004,
                    "unexpected"
                )
            }
            // Recorded before branching so the finally block can tell success from failure; it
            // stays null only if something throws before this assignment, and that also triggers
            // forceStop.
            completedResult = result
            if (!result.isSuccess) {
                SdkUtils.logError(
                    TAG,
                    " (ztna) [ZTNA] connect failed, stage=${result.stage}, " +
                    "rc=${result.rc}, serverCode=${result.serverCode}", null
                )
            } else {
                vpnService.showForegroundConnected()
            }
            return phaseRecorder.decorate(result)
        } finally {
            // Covers both a failure result and a null result.
            if (completedResult?.isSuccess != true) {
                forceStop()
            }
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA] connect end, rc=${completedResult?.rc}")
        }
    }

    /**
     * Reports status 0 synchronously with the current internal IP, or an empty string when it is
     * null, before tearing anything down, then returns the Tgw.stop code from forceStop.
     */
    fun stop(): Int {
        val curIP = getInternalIp()
        SdkUtils.logInfo(TAG, " (ztna) [+] stop")
        val deviceId = DeviceUtils.getDeviceId(TopGoApplication.instance.applicationContext)
        configFetcher.reportConnStatusSync(
            deviceId,
            curIP ?: "",
            0
        )
        return forceStop()
    }

    /**
     * Unlike stop, this tears the engine down first and reports afterwards, passing ztnaRc through
     * to the status report.
     */
    fun stopByDisposition(ztnaRc: String?): Int {
        // nanoTime is used for the elapsed cost, and dividing by 1_000_000 gives milliseconds,
        // e.g. 25_400_000 ns logs costMs=25.
        val stopStart = System.nanoTime()
        SdkUtils.logInfo(
            TAG,
            " (ztna) [ZTNA][disposition] engine.close.begin " +
                "hasKickTask=${!ztnaRc.isNullOrBlank()}"
        )
        // Read before forceStop so the report carries the address taken while the session was
        // still up.
        val curIP = getInternalIp() ?: ""
        val rc = forceStop()
        SdkUtils.logInfo(
            TAG,
            " (ztna) [ZTNA][disposition] engine.close.result rc=$rc " +
                "costMs=${(System.nanoTime() - stopStart) / 1_000_000}"
        )
        val deviceId = DeviceUtils.getDeviceId(vpnService.applicationContext)
        configFetcher.reportConnStatusSync(
            deviceId,
            curIP,
            0,
            ztnaRc
        )
        return rc
    }

    /**
     * Teardown usable from any state: each step is guarded or wrapped in its own try so one
     * failure never skips the rest. Returns the Tgw.stop code, or -1 if it threw.
     */
    fun forceStop(): Int {
        SdkUtils.logInfo(TAG, " (ztna) [+] forceStop")
        // Cleared first so getStatus reports the session as stopped while the rest of the teardown
        // runs.
        isRunning = false
        connectedSince = 0L
        // Skips DPoP when authentication was never reached, so the lazy controller is not created
        // just to be closed.
        if (dpop.isInitialized()) {
            try {
                dpop.value.close()
            } catch (e: Throwable) {
                SdkUtils.logError(TAG, " (ztna) DPoP close error", e)
            }
        }
        val rc = try {
            Tgw.stop()
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) Tgw.stop() error", e)
            -1
        }
        try {
            tunInterface?.close()
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) tunInterface.close() error", e)
        }
        // Nulled even when close threw, so a later start never reuses a stale descriptor.
        tunInterface = null
        vpnService.leaveForeground()
        // Undoes the usePhysicalNetwork switch made in preparePhysicalNetwork.
        ZtnaRequest.useSystemDefaultNetwork()
        // Each uninstall runs in its own try so one failing clear call cannot leave the others
        // registered.
        listOf<() -> Unit>(
            ::uninstallTrafficStatusCallback,
            ::uninstallEventCallback,
            ::uninstallProtectCallback,
            ::uninstallLogCallback
        ).forEach { callback ->
            try {
                callback()
            } catch (error: Throwable) {
                SdkUtils.logError(TAG, " (ztna) callback cleanup error", error)
            }
        }
        return rc
    }

    /**
     * Returns the Tgw code unchanged, with 0 logged as success and anything else as an error, or
     * -1 on exception; reason and serverCount only feed the log.
     */
    fun notifySpeedTest(reason: String, serverCount: Int): Int {
        return try {
            val rc = Tgw.notifySpeedTest()
            val msg = " (ztna) [ZTNA] Tgw.notifySpeedTest ret=$rc, reason=$reason, serverCount=$serverCount"
            if (rc == 0) SdkUtils.logInfo(TAG, msg) else SdkUtils.logError(TAG, msg, null)
            rc
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) [ZTNA] Tgw.notifySpeedTest error", e)
            -1
        }
    }

    fun isRunning(): Boolean = isRunning

    /**
     * Builds a fresh status object from one snapshot read, so the send, receive and timestamp
     * values always come from the same update.
     */
    fun getStatus(): ZtnaStatusInfo {
        val snapshot = trafficSnapshotRef.get()
        return ZtnaStatusInfo().apply {
            isRunning = this@TgwOperator.isRunning
            connectedSince = this@TgwOperator.connectedSince
            sendQps = snapshot.sendQps
            receiveQps = snapshot.receiveQps
            lastTrafficUpdateAt = snapshot.lastTrafficUpdateAt
        }
    }

    /**
     * Hands out the fetcher instance this operator already uses rather than a new one.
     */
    fun configFetcherForRuntimeSync(): ZtnaConfigFetcher = configFetcher

    /**
     * Resolves addresses in place, mutating serverList, then rebuilds the plan against the current
     * node preference and pushes it. Returns the applied server count, or -1 on an exception, a
     * non-zero Tgw code or an empty plan.
     */
    suspend fun updateServers(serverList: ZtnaServerListBean): Int {
        return try {
            serverAddressResolver.resolveInPlace(serverList)
            val serverUpdatePlan = buildServerUpdatePlan(serverList, "runtime_sync")
            val serversJson = configFetcher.buildServersJson(serverUpdatePlan.serversForUpdate)
            applyServerUpdate(serverUpdatePlan, serversJson)
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) Tgw.updateServers error", e)
            -1
        }
    }

    /**
     * Returns 0 whatever Tgw.updateRoutingPolicy returns; only an exception yields -1.
     */
    fun updateRoutingPolicy(trafficConfig: ZtnaTrafficConfigBean): Int {
        return try {
            val json = configFetcher.buildRoutingPolicyJson(trafficConfig)
            Tgw.updateRoutingPolicy(json)
            0
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) Tgw.updateRoutingPolicy error", e)
            -1
        }
    }

    /**
     * Exceptions map to -1 without logging, unlike most other update methods here.
     */
    fun updateJwt(jwt: String): Int {
        return try {
            Tgw.updateJwt(jwt)
        } catch (e: Exception) {
            -1
        }
    }

    fun updatePhysicalInterface(iface: String): Int {
        return try {
            Tgw.updatePhysicalInterface(iface)
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Public entry point for the same updateLocalDns path that startup uses.
     */
    fun updateLocalDnsServers(dnsList: List<String>): Int {
        return updateLocalDns(dnsList)
    }

    private fun updateLocalDns(dnsList: List<String>): Int {
        return try {
            val rc = Tgw.updateLocalDns(dnsList.toTypedArray())
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA] Tgw.updateLocalDns ret=$rc, dnsList=$dnsList")
            rc
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) [ZTNA] Tgw.updateLocalDns error, dnsList=$dnsList", e)
            -1
        }
    }

    /**
     * Returns the Tgw code, or -1 on exception; the start path only logs the result.
     */
    private fun updateExcludeDomains(domains: List<String>): Int {
        return try {
            Tgw.updateExcludeDomains(domains.toTypedArray())
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) Tgw.updateExcludeDomains error", e)
            -1
        }
    }

    /**
     * Runs the start steps in a fixed order, where each helper returns null to continue or a
     * failure result to stop. The log callback is installed first so engine logs during setup are
     * captured, and the traffic and server configuration is applied only after launchNativeEngine.
     */
    private suspend fun startInternal(
        params: ZtnaStartParams,
        phaseRecorder: ZtnaPhaseRecorder
    ): ZtnaStartResult {
        installLogCallback()
        // Without connectivity nothing else runs; the forceStop in start still removes the log
        // callback just installed.
        val networkInfo = collectNetworkInfo()
            ?: return ZtnaStartResult.localFailure(
                21021009,
                "network"
            )
        ZtnaRequest.init(vpnService)
        // A non-null result from the startup status check aborts the start and is returned
        // unchanged.
        configFetcher.checkStartupConnStatus()?.let {
            return it
        }
        val preparedConfig = when (val preparation = prepareStartConfig(networkInfo, phaseRecorder)) {
            is ZtnaPreparationResult.Failed -> return preparation.result
            is ZtnaPreparationResult.Ready -> preparation.config
        }
        establishTun(params, preparedConfig.serverList, phaseRecorder)?.let {
            return it
        }
        // establishTun returned null, so tunInterface is set; otherwise requireNotNull throws, and
        // start turns that into a failure.
        val fd = requireNotNull(tunInterface?.fd)
        // Runs after the TUN exists and before Tgw.run, so the protect callback is registered
        // before the engine is launched.
        preparePhysicalNetwork()
        launchNativeEngine(fd, params.mtu, phaseRecorder)?.let {
            return it
        }
        applyTrafficConfig(preparedConfig, phaseRecorder.traceId)
        applyAuthentication(preparedConfig.jwt, phaseRecorder)?.let {
            return it
        }
        applyNetworkConfig(preparedConfig)
        // Reached only when every step succeeded; connectedSince is wall-clock milliseconds.
        isRunning = true
        connectedSince = System.currentTimeMillis()
        SdkUtils.logInfo(TAG, " (ztna) [+] TGW started successfully")
        return ZtnaStartResult.success()
    }

    /**
     * 采集启动阶段的网络快照，用于后续配置和连接上报统一使用。
     */
    private fun collectNetworkInfo(): StartNetworkInfo? {
        // A null return means no connectivity, which startInternal maps to the network failure.
        if (!TelnetChecker.isNetworkConnected(vpnService)) {
            return null
        }
        val internalIp = getInternalIp()
        val dns = getLocalDnsList()
        val ssid = getSsidOrNull()
        // A blank IP is logged but still kept in the list; only a null IP yields an empty list.
        if (internalIp != null && internalIp.isBlank()) {
            SdkUtils.logError(TAG, " (ztna) [ZTNA] internal ip empty", null)
        }
        if (dns.isEmpty()) {
            SdkUtils.logError(TAG, " (ztna) [ZTNA] local dns empty, internalIp=$internalIp", null)
        }
        SdkUtils.logInfo(
            TAG,
            " (ztna) [ZTNA] network ready, " +
                "internalIp=$internalIp, ssid=$ssid, dnsCount=${dns.size}, dns=${dns.take(3)}"
        )
        return StartNetworkInfo(
            dns,
            if (internalIp != null) listOf(internalIp) else emptyList(),
            ssid
        )
    }

    /**
     * 读取 ztna-token，拉取启动配置并解析节点地址，生成节点更新计划。
     */
    private suspend fun prepareStartConfig(
        networkInfo: StartNetworkInfo,
        phaseRecorder: ZtnaPhaseRecorder
    ): ZtnaPreparationResult<PreparedStartConfig> {
        val cookieJar = AppConfig.getInstance()
        val cookie = NetWorkUtils.buildCookie(
            "ztna-token",
            (AppConfig.getCookieKv() as MMKV).decodeString("ztna-token")
        )
        // Saved only when buildCookie returns non-null; otherwise the token becomes the empty
        // string.
        if (cookie != null) {
            cookieJar.saveCookie("ztna-token", cookie, false)
        }
        val ztnaToken = cookie?.value ?: ""
        return when (
            val config = configFetcher.fetchStartupConfig(
                ZtnaRequest.getInstance().getService(),
                networkInfo,
                phaseRecorder
            )
        ) {
            is ZtnaPreparationResult.Failed -> config
            is ZtnaPreparationResult.Ready -> {
                // Resolving in place means the plan and the later TUN exclude routes both see the
                // same resolved serverList object.
                serverAddressResolver.resolveInPlace(config.config.serverList)
                val serverUpdatePlan = buildServerUpdatePlan(config.config.serverList, "start")
                (
                    serverUpdatePlan.selectedServer
                        ?: serverUpdatePlan.serversForUpdate.ztnaServers.firstOrNull()
                    )?.let { targetServer ->
                    phaseRecorder.nodeId = targetServer.id
                    phaseRecorder.nodeIp = targetServer.internalIp
                }
                ZtnaPreparationResult.Ready(
                    PreparedStartConfig(
                        networkInfo,
                        config.config.setting,
                        config.config.serverList,
                        serverUpdatePlan,
                        config.config.trafficConfig,
                        ztnaToken
                    )
                )
            }
        }
    }

    /**
     * Shared by start and runtime sync, which differ only in the source written to the log. A
     * selection the planner marks invalid is removed from the preferences.
     */
    private fun buildServerUpdatePlan(
        serverList: ZtnaServerListBean,
        source: String
    ): ZtnaServerUpdatePlan {
        val selectedNode = userPreference.getSelectedNode()
        val serverUpdatePlan = ZtnaServerUpdatePlanner.INSTANCE.build(
            serverList,
            selectedNode
        )
        if (serverUpdatePlan.selectionInvalid) {
            userPreference.clearSelectedNode()
        }
        logServerUpdatePlan(source, serverUpdatePlan, serverList)
        return serverUpdatePlan
    }

    private fun logServerUpdatePlan(
        source: String,
        plan: ZtnaServerUpdatePlan,
        serverList: ZtnaServerListBean
    ) {
        val selectedNode = plan.selectedNode
        val matchedServer = plan.selectedServer
        // mode is auto for an auto choice, fallback_auto for a manual choice the planner rejected,
        // and manual otherwise.
        SdkUtils.logInfo(
            TAG,
            " (ztna) [ZTNA] server update plan source=$source, " +
                "mode=${when {
                    selectedNode.isAuto -> "auto"
                    plan.selectionInvalid -> "fallback_auto"
                    else -> "manual"
                }}, " +
                "selectedServerId=${selectedNode.serverId}, selectedName=${selectedNode.nodeName}, " +
                "matched=${matchedServer?.summary()}, originalCount=${serverList.ztnaServers.size}, " +
                "updateCount=${plan.serversForUpdate.ztnaServers.size}, " +
                "selectionInvalid=${plan.selectionInvalid}"
        )
    }

    private fun ZtnaServerItemBean.summary(): String {
        return "id=$id, address=$address, internalIp=$internalIp, port=$port"
    }

    private fun establishTun(
        params: ZtnaStartParams,
        serverList: ZtnaServerListBean,
        phaseRecorder: ZtnaPhaseRecorder
    ): ZtnaStartResult? {
        val tunBuilder = vpnService.Builder()
            .setMtu(params.mtu)
            .addAddress(params.tunAddress, params.tunPrefix)
            .setSession("ZTNA-TGW")
            .addRoute("0.0.0.0", 1)
            .addRoute("128.0.0.0", 1)
            .addDnsServer("30.99.0.2")
        // The exclusions must be on the builder before establish, since establish applies the
        // configuration built so far.
        addServerExcludeRoutes(tunBuilder, serverList)

        val createTunStart = System.currentTimeMillis()
        tunInterface = tunBuilder.establish()
        // Timing covers only establish(), including the case where it returns null.
        phaseRecorder.phaseTunCreateMs = System.currentTimeMillis() - createTunStart

        if (tunInterface == null) {
            return ZtnaStartResult.localFailure(
                21621003,
                "tun_establish"
            )
        }
        SdkUtils.logInfo(TAG, " (ztna) [+] TUN established, fd=${tunInterface!!.fd}")
        return null
    }

    /**
     * Does nothing when there are no routes to exclude or the platform is below API 33. Each
     * remaining route is added on its own, so one bad entry is only logged and the rest still
     * apply.
     */
    private fun addServerExcludeRoutes(
        builder: VpnService.Builder,
        serverList: ZtnaServerListBean
    ) {
        val excludeRoutes = buildZtnaExcludeRoutes(serverList)
        if (excludeRoutes.isEmpty()) {
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA] no numeric server address available for excludeRoute")
            return
        }

        // excludeRoute 与 IpPrefix(InetAddress, Int) 需要 API 33
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            SdkUtils.logInfo(
                TAG,
                " (ztna) [ZTNA] excludeRoute unsupported, sdk=${Build.VERSION.SDK_INT}, count=${excludeRoutes.size}"
            )
            return
        }

        for (route in excludeRoutes) {
            runCatching {
                // getByName on a numeric address literal parses it without a DNS lookup.
                val address = InetAddress.getByName(route.address)
                val ipPrefix = IpPrefix(address, route.prefixLength)
                builder.excludeRoute(ipPrefix)
                SdkUtils.logInfo(TAG, " (ztna) [ZTNA] excludeRoute added: $ipPrefix")
            }.onFailure { error ->
                SdkUtils.logError(
                    TAG,
                    " (ztna) [ZTNA] excludeRoute failed: ${route.address}/${route.prefixLength}",
                    error
                )
            }
        }
    }

    /**
     * Waits up to 2000 ms for a physical network; a null result is only logged and the start
     * continues.
     */
    private suspend fun preparePhysicalNetwork() {
        ZtnaRequest.usePhysicalNetwork()
        val physicalNet = PhysicalNetworkProvider.await(2000L)
        SdkUtils.logInfo(TAG, " (ztna) [ZTNA] physical network ready: ${physicalNet != null}, net=$physicalNet")
        installProtectCallback()
    }

    /**
     * Returns a failure only if the launch gave a non-zero immediate code; a null immediate code
     * counts as started, and later completion codes are only logged.
     */
    private fun launchNativeEngine(
        fd: Int,
        mtu: Int,
        phaseRecorder: ZtnaPhaseRecorder
    ): ZtnaStartResult? {
        val runStart = System.currentTimeMillis()
        val runLaunch = launchBlockingRunWithFailureWindow(
            TGW_RUN_FAILURE_WINDOW_MS,
            {
                Tgw.run(
                    fd,
                    true,
                    mtu,
                    4,
                    0
                )
            },
            { ret ->
                SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.run async completed ret=$ret")
                if (ret != 0) {
                    SdkUtils.logError(TAG, " (ztna) [ZTNA] Tgw.run async failed ret=$ret", null)
                }
            }
        )
        // Measures the whole launch call, including any time spent in the failure window.
        phaseRecorder.phaseTgwRunMs = System.currentTimeMillis() - runStart
        val immediateResult = runLaunch.immediateResultCode
        SdkUtils.logInfo(TAG, " (ztna) [ZTNA] Tgw.run immediate ret=${immediateResult}, tunFd=$fd, mtu=$mtu")
        if (immediateResult != null && immediateResult != 0) {
            return ZtnaStartResult.localFailure(immediateResult, "tgw_run")
        }
        return null
    }

    /**
     * A blank JWT fails before DPoP is touched. DPoP is prepared before updateJwt and enabled only
     * after it returns 0; otherwise the Tgw code becomes the failure rc.
     */
    private fun applyAuthentication(
        jwt: String,
        phaseRecorder: ZtnaPhaseRecorder
    ): ZtnaStartResult? {
        if (jwt.isBlank()) {
            return ZtnaStartResult.localFailure(
                21621004,
                "jwt"
            )
        }
        dpop.value.prepare()
        val jwtStart = System.currentTimeMillis()
        val jwtRet = updateJwt(jwt)
        phaseRecorder.phaseJwtMs = System.currentTimeMillis() - jwtStart
        if (jwtRet != 0) {
            return ZtnaStartResult.localFailure(jwtRet, "jwt")
        }
        SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.updateJwt ret=$jwtRet")
        dpop.value.enable()
        return null
    }

    /**
     * The return codes of these calls are only logged, so this step never fails the start.
     */
    private fun applyNetworkConfig(preparedConfig: PreparedStartConfig) {
        updateLocalDns(preparedConfig.network.dnsList)
        val domains = listOf("ipv4only.arpa", TopGoHost.getMainDomain())
        SdkUtils.logInfo(
            TAG,
            " (ztna) [ZTNA] Tgw.updateExcludeDomains ret=${updateExcludeDomains(domains)}, " +
                "domains=$domains"
        )
        notifySpeedTest(
            "STARTUP",
            preparedConfig.serverList.total
        )
    }

    /**
     * Succeeds only when Tgw returns 0 and at least one server was applied, e.g. ret 0 with 3
     * applied returns 3, while ret 0 with 0 applied returns -1.
     */
    private fun applyServerUpdate(
        serverUpdatePlan: ZtnaServerUpdatePlan,
        serversJson: String
    ): Int {
        SdkUtils.logInfo(TAG, " (ztna) [ZTNA] Tgw.updateServers json=$serversJson")
        val ret = Tgw.updateServers(serversJson)
        return if (ret == 0 && serverUpdatePlan.appliedServerCount > 0) {
            serverUpdatePlan.appliedServerCount
        } else {
            -1
        }
    }


    /**
     * Installs the traffic and event callbacks before pushing configuration; a null setting skips
     * updateTGWSetting. Server and routing failures are logged but never fail the start, and a -1
     * from applyServerUpdate is not an exception, so it is ignored as well.
     */
    private fun applyTrafficConfig(preparedConfig: PreparedStartConfig, traceId: String) {
        installTrafficStatusCallback()
        installEventCallback(traceId)
        preparedConfig.setting?.let { setting ->
            updateTGWSetting(setting)
        }
        val serversJson = configFetcher.buildServersJson(preparedConfig.serverUpdatePlan.serversForUpdate)
        runCatching {
            applyServerUpdate(preparedConfig.serverUpdatePlan, serversJson)
        }.onFailure { error ->
            SdkUtils.logError(TAG, " (ztna) Tgw.updateServers error", error)
        }
        val routingPolicyJson =
            configFetcher.buildRoutingPolicyJson(preparedConfig.trafficConfig)
        SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.updateRoutingPolicy json=$routingPolicyJson")
        runCatching {
            Tgw.updateRoutingPolicy(routingPolicyJson)
        }.onFailure { error ->
            SdkUtils.logError(TAG, " (ztna) Tgw.updateRoutingPolicy error", error)
        }
    }

    /**
     * Public so settings can also be pushed at runtime; returns the Tgw code, logged at error
     * level when non-zero, or -1 on exception.
     */
    fun updateTGWSetting(setting: ZtnaSettingBean): Int {
        val speedTest = setting.speedTest
        val settingJson = configFetcher.buildSettingJson(setting)
        return try {
            val rc = Tgw.updateTGWSetting(settingJson)
            val msg = " (ztna) [ZTNA] Tgw.updateTGWSetting ret=$rc, settingJson=$settingJson, " +
                "speedTestEnable=${speedTest?.enable}, speedTestInterval=${speedTest?.interval}"
            if (rc == 0) SdkUtils.logInfo(TAG, msg) else SdkUtils.logError(TAG, msg, null)
            rc
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) [ZTNA] Tgw.updateTGWSetting error, settingJson=$settingJson", e)
            -1
        }
    }

    private fun installEventCallback(traceId: String) {
        if (tgwEventCallback != null) {
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA] event callback already installed")
            return
        }
        // Each event is logged with the traceId captured at install time. It is forwarded to APM
        // on the IO dispatcher only when ApmConfig.enabled, so the send never blocks the callback
        // thread.
        val callback = Tgw.EventCallback { content ->
            SdkUtils.logInfo(TAG, " (ztna) [TGW][EVENT] traceId=$traceId, $content")
            // 转发给 APM 事件上报
            if (!ApmConfig.enabled) {
                return@EventCallback
            }
            SdkUtils.logDebug("ApmEventUtils", "sendEvent $content")
            GlobalScope.launch(Dispatchers.IO) {
                ApmEventUtils.sendEventContent(content)
            }
        }
        tgwEventCallback = callback
        val rc = Tgw.setEventCallback(traceId, callback)
        SdkUtils.logInfo(TAG, " (ztna) [ZTNA] Tgw.setEventCallback traceId=$traceId, ret=$rc")
    }

    private fun installTrafficStatusCallback() {
        if (tgwTrafficStatusCallback != null) {
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA] traffic status callback already installed")
            return
        }
        // Turns raw byte counters into a snapshot and publishes it atomically for getStatus.
        val callback = Tgw.TrafficStatusCallback { sendBytes, receiveBytes ->
            val snapshot = trafficCounterCalculator.onTraffic(sendBytes, receiveBytes)
            trafficSnapshotRef.set(snapshot)
        }
        tgwTrafficStatusCallback = callback
        val rc = Tgw.setTrafficStatusCallback(1, callback)
        SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.setTrafficStatusCallback ret=$rc")
    }

    private fun installProtectCallback() {
        if (tgwProtectCallback != null) {
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA] protect callback already installed")
            return
        }
        // Returns the result of vpnService.protect; an exception becomes false instead of
        // propagating into the engine.
        val callback = Tgw.ProtectCallback { fd ->
            try {
                val protected = vpnService.protect(fd)
                SdkUtils.logInfo(TAG, " (ztna) [ZTNA] Tgw.protect fd=$fd ret=$protected")
                protected
            } catch (error: Exception) {
                SdkUtils.logError(TAG, " (ztna) [ZTNA] Tgw.protect fd=$fd failed", error)
                false
            }
        }
        tgwProtectCallback = callback
        val rc = Tgw.setProtectCallback(callback)
        SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.setProtectCallback ret=$rc")
    }

    private fun installLogCallback() {
        if (tgwLogCallback != null) {
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA] log callback already installed")
            return
        }
        // Maps numeric levels to log calls: 1 or below is error, 2 is warn, 3 is debug and
        // anything higher is verbose.
        val callback = Tgw.LogCallback { level, message ->
            when {
                level <= 1 -> {
                    SdkUtils.logError(TAG, " (ztna) [TGW] $message", null)
                }
                level == 2 -> {
                    SdkUtils.logWarn(TAG, " (ztna) [TGW] $message")
                }
                level == 3 -> {
                    SdkUtils.logDebug(TAG, " (ztna) [TGW] $message")
                }
                else -> {
                    SdkUtils.logDebug(TAG, " (ztna) [TGW] $message")
                }
            }
        }
        tgwLogCallback = callback
        val rc = Tgw.setLogCallback(3, callback)
        SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.setLogCallback ret=$rc")
    }

    private fun uninstallEventCallback() {
        if (tgwEventCallback == null) {
            return
        }
        val rc = Tgw.clearEventCallback()
        SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.clearEventCallback ret=$rc")
        tgwEventCallback = null
    }

    private fun uninstallProtectCallback() {
        if (tgwProtectCallback == null) {
            return
        }
        val rc = Tgw.clearProtectCallback()
        SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.clearProtectCallback ret=$rc")
        tgwProtectCallback = null
    }

    private fun uninstallLogCallback() {
        if (tgwLogCallback == null) {
            return
        }
        val rc = Tgw.clearLogCallback()
        SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.clearLogCallback ret=$rc")
        tgwLogCallback = null
    }

    /**
     * Resets the snapshot before the null check, so getStatus shows cleared figures even when no
     * callback had been installed.
     */
    private fun uninstallTrafficStatusCallback() {
        trafficSnapshotRef.set(trafficCounterCalculator.reset())
        if (tgwTrafficStatusCallback == null) {
            return
        }
        val rc = Tgw.clearTrafficStatusCallback()
        SdkUtils.logDebug(TAG, " (ztna) [ZTNA] Tgw.clearTrafficStatusCallback ret=$rc")
        tgwTrafficStatusCallback = null
    }

    /**
     * Uses the fallback source only when the primary address is blank; the result can still be
     * null, which callers handle.
     */
    private fun getInternalIp(): String? {
        val ip = NetworkUtils.getInternalIpAddress()
        return if (ip.isBlank()) NetworkUtils.getFallbackIpAddress() else ip
    }

    /**
     * Strips one pair of surrounding quotes and returns null for a blank value, an exception or
     * the <unknown ssid> placeholder in any case, e.g. "\"Lab\"" becomes Lab.
     */
    private fun getSsidOrNull(): String? {
        val raw = try {
            NetworkUtils.getWifiSsid()
        } catch (e: Exception) {
            ""
        }

        if (raw.isNullOrBlank()) {
            return null
        }
        val cleaned = raw.removePrefix("\"").removeSuffix("\"")

        return if (cleaned.equals("<unknown ssid>", ignoreCase = true)) null else cleaned
    }

    /**
     * Blank entries are dropped, so an all-blank selection gives the empty list that
     * collectNetworkInfo logs.
     */
    private fun getLocalDnsList(): List<String> {
        return LocalDnsSelector.selectDnsList(TopGoApplication.instance.applicationContext)
            .filter { !it.isBlank() }
    }

    /**
     * Returns the name of the first interface that is up, is not loopback and holds an address
     * whose text equals ipAddress exactly; returns null when none matches or on error.
     */
    private fun getDefaultInterfaceByIp(ipAddress: String): String? {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null
            while (interfaces.hasMoreElements()) {
                val iface = interfaces.nextElement()
                if (!iface.isUp || iface.isLoopback) continue
                val addrs = iface.inetAddresses
                while (addrs.hasMoreElements()) {
                    if (addrs.nextElement().hostAddress == ipAddress) {
                        return iface.name
                    }
                }
            }
        } catch (e: Exception) {
            SdkUtils.logError(TAG, " (ztna) getDefaultInterfaceByIp error", e)
        }
        return null
    }

}

internal fun launchBlockingRunWithFailureWindow(
    timeoutMs: Long,
    runBlock: () -> Int,
    onFinished: ((Int) -> Unit)? = null
): BlockingRunLaunchResult {
    val resultRef = AtomicReference<Int?>(null)
    val latch = CountDownLatch(1)

    val thread = Thread({
        // A run block that throws is reported as -1.
        val result = runCatching(runBlock).getOrElse { -1 }
        // The result is stored before countDown, so a caller released from await always reads it.
        resultRef.set(result)
        latch.countDown()
        // This runs on the worker thread even when the caller has already timed out and moved on.
        onFinished?.invoke(result)
    }, "ztna-tgw-run").apply {
        isDaemon = true
        start()
    }
    return BlockingRunLaunchResult(
        immediateResultCode = if (latch.await(timeoutMs, TimeUnit.MILLISECONDS)) resultRef.get() else null,
        runThread = thread
    )
}
