/*
 * Measures latency to each VPN location and records, on the location's first dot bean, the fastest
 * reachable address, its delay and whether any probe succeeded. execute and excuteSuspend start a
 * round: they reset the hastest flags and launch one coroutine per eligible location. Each
 * coroutine optionally runs the HTTP /vpn/ping probe over the api ip and backup ips, then the UDP
 * and/or TCP probe, which sends a packet built by the generate* functions and checks the reply
 * with parseWgPingRespDuration. Only one round may run at a time, guarded by isRun; progress is
 * shared through completedPingNodeIds and mPingEndCount. Every probe packet draws a unique sender
 * index from mWgPingSeq.
 *
 * Measures whether a host and port answer, and how quickly. reqTcpPing(socket, ip, port) connects a
 * caller-supplied socket with a 1.5 s limit and wraps its streams. It then takes three timed samples
 * through getTcpPingDuration and resumes with their average, or with -1 on failure.
 * reqUdpOrTcpPing(timeoutMs, ip, port) runs a UDP probe and a TCP probe in parallel and succeeds if
 * either returns a non-negative duration.
 */
package com.bytedance.topgo.base.vpn

import android.os.SystemClock
import android.text.TextUtils
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.ztna.net.PhysicalNetworkProvider
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.utils.http.HttpsClientUtil
import com.bytedance.topgo.utils.http.NetEventModel
import com.bytedance.topgo.utils.http.PingEventListenerFactory
import com.tencent.mmkv.MMKV
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source
import org.json.JSONObject
import com.bytedance.topgo.utils.NetworkUtils
import unnamed.SdkUtils
import unnamed.ValueCallback
import wireguard.Wireguard

/**
 * 节点Ping：
 * 1.通过http接口ping各节点的api ip
 * 2.通过wg协议(udp/tcp)ping各节点的vpn ip
 * 3.记录每个节点延迟最小的ip与延迟
 */

object VpnLocationPingManager {
    internal val logTag = "VpnLocationPingManager"

    /**
     * Single client reused by requestPingPongDetail for every location and every ip of a round.
     */
    private val mClient: OkHttpClient = HttpsClientUtil.getVpnHttpClient(2, 2, 2, PingEventListenerFactory())

    // 本轮ping的节点列表
    internal var locBeans: List<VpnLocationBean>? = null

    // 已完成ping的节点计数
    internal var mPingEndCount = AtomicInteger(0)

    // 已完成ping的节点 id
    @Volatile
    private var completedPingNodeIds: Set<Int> = emptySet()

    /**
     * Set by execute/excuteSuspend before any probe starts and cleared only after every location
     * coroutine has joined; volatile so isRunning sees it from other threads.
     */
    @Volatile
    internal var isRun = false

    /**
     * Captured from IpParamSource at the start of execute; excuteSuspend does not refresh it.
     */
    var mInternalIp: String? = null

    //ping优化逻辑配置
    var popUpFrequency: Int = 24
    var notifyEnable = false
    var delayStableEnable = false
    /**
     * When true, each location gets the HTTP probe before the wg probe; when false only the wg
     * probe runs.
     */
    var cacheEnable = true
    var notifyThreshold = 0
    var notifyThresholdPercent = 0

    // 当前使用的ping结果
    var currentUsePingResult: List<VpnLocationBean>? = null

    // ping序列号，写入wireguard数据包的sender_index
    var mWgPingSeq: AtomicInteger = AtomicInteger(0)

    private fun appendNodeOverview(
        builder: StringBuilder,
        nodeName: String,
        ip: String,
        state: String,
        delay: Long
    ) {
        // The separator goes only between entries, so the text never starts with ';'.
        if (builder.isNotEmpty()) {
            builder.append(";")
        }
        val delayText = if (delay >= 0) "${delay}ms" else "-"
        builder.append(nodeName)
            .append("/")
            .append(ip)
            .append("/")
            .append(state)
            .append("/")
            .append(delayText)
    }

    // 【关键】udp socket绑定到物理网络
    internal fun bindToPhysicalNetwork(socket: DatagramSocket) {
        val tunOperator = TunOperator.gTunOperator
        // With a tunnel up, the socket goes to the tun operator's protect call and no network
        // binding is done; otherwise it is bound to the network PhysicalNetworkProvider reports,
        // and a null network leaves it unbound.
        if (tunOperator != null) {
            tunOperator.protectDatagramSocket(socket)
            return
        }
        try {
            val network = PhysicalNetworkProvider.current()
            network?.bindSocket(socket)
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "bindToPhysicalNetwork(udp) err:", e)
        }
    }

    // 【关键】tcp socket绑定到物理网络
    private fun bindToPhysicalNetwork(socket: Socket) {
        // The TCP variant protects the socket's descriptor through ProtectedSocketFactory instead
        // of the tun operator.
        if (TunOperator.gTunOperator != null) {
            ProtectedSocketFactory.protectFd(logTag, socket, null)
            return
        }
        try {
            val network = PhysicalNetworkProvider.current()
            network?.bindSocket(socket)
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "bindToPhysicalNetwork(tcp) err:", e)
        }
    }

    // 未建立tun时启动物理网络监听
    private fun ensurePhysicalNetworkReady() {
        // The provider is consulted by bindToPhysicalNetwork only when no tunnel exists, so it is
        // started only in that case, before any probe is launched.
        if (TunOperator.gTunOperator != null) {
            return
        }
        PhysicalNetworkProvider.start(TopGoApplication.getInstance())
    }

    private fun getPingOverviewIp(dotBean: VpnLocationBean.VpnDotBean): String {
        // Fallback order: fastIp only if the last test succeeded and it is non-empty, then
        // ip4Domain, then a non-empty api ip, then the api ip as is, then "unknown".
        return dotBean.fastIp?.takeIf { dotBean.testOk && it.isNotEmpty() }
            ?: dotBean.ip4Domain?.takeIf { it.isNotEmpty() }
            ?: dotBean.getApiIp()?.takeIf { it.isNotEmpty() }
            ?: dotBean.getApiIp()
            ?: "unknown"
    }

    /**
     * Writes one summary line for a round; it never throws because any error while building it is
     * caught and logged.
     */
    internal fun logPingOverview(
        scene: String,
        beans: List<VpnLocationBean>?,
        totalPeriodMs: Long
    ) {
        // A null or empty list still produces a line with total=0.
        if (beans.isNullOrEmpty()) {
            SdkUtils.logInfo(logTag, "ping overview scene=$scene period=${totalPeriodMs}ms total=0")
            return
        }
        try {
            var skipped = 0
            var total = 0
            var tested = 0
            var success = 0
            var failed = 0
            var udpCount = 0
            var tcpCount = 0
            var dualCount = 0
            // Long.MAX_VALUE is the "no success yet" sentinel; if it survives the loop, best is
            // printed as "none".
            var bestDelay = Long.MAX_VALUE
            var bestNode = "none"
            var bestIp = "none"
            val failedNodes = StringBuilder()
            val nodeOverview = StringBuilder()
            for (location in beans) {
                // Auto locations count as skipped but are left out of total and of the per-node
                // list.
                if ("Auto" == location.name) {
                    skipped++
                    continue
                }
                val dotBean = location.vpnDotBeans?.firstOrNull()
                if (dotBean == null) {
                    skipped++
                    appendNodeOverview(
                        nodeOverview,
                        location.name ?: "unknown",
                        "unknown",
                        "skipped",
                        -1
                    )
                    continue
                }
                // total covers every location with a dot bean, so total = tested + untested
                // locations counted as skipped.
                total++
                val nodeName = location.name ?: dotBean.name ?: "unknown"
                val ip = getPingOverviewIp(dotBean)
                // Protocol counts include locations that were never tested this round.
                when (dotBean.protocolMode) {
                    0 -> udpCount++
                    1 -> tcpCount++
                    2 -> dualCount++
                }
                if (!dotBean.hastest) {
                    skipped++
                    appendNodeOverview(nodeOverview, nodeName, ip, "skipped", -1)
                    continue
                }
                tested++
                if (dotBean.testOk) {
                    success++
                    appendNodeOverview(nodeOverview, nodeName, ip, "ok", dotBean.delay)
                    // Strict comparison keeps the earlier location when delays tie.
                    if (dotBean.delay < bestDelay) {
                        bestDelay = dotBean.delay
                        bestNode = nodeName
                        bestIp = ip
                    }
                } else {
                    failed++
                    appendNodeOverview(nodeOverview, nodeName, ip, "fail", -1)
                    // Names are appended only while the text is shorter than 160 characters, so
                    // the last name added may push it past 160 and later failures are dropped.
                    if (failedNodes.length < 160) {
                        if (failedNodes.isNotEmpty()) {
                            failedNodes.append(",")
                        }
                        failedNodes.append(nodeName)
                    }
                }
            }
            val bestResult = if (bestDelay == Long.MAX_VALUE) {
                "none"
            } else {
                "$bestNode/$bestIp/${bestDelay}ms"
            }
            SdkUtils.logInfo(
                logTag,
                "ping overview scene=$scene period=${totalPeriodMs}ms total=$total tested=$tested " +
                    "success=$success failed=$failed skipped=$skipped " +
                    "protocol=udp:$udpCount,tcp:$tcpCount,dual:$dualCount " +
                    "best=$bestResult failedNodes=$failedNodes nodes=[$nodeOverview]"
            )
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "failed to logPingOverview ", e)
        }
    }

    // 刷新wg通道的测试状态
    internal suspend fun requestWgPing(locBean: VpnLocationBean) {
        // Probes only the first dot bean, over its api ip followed by its backup ips, and keeps
        // the fastest success.
        if (locBean.vpnDotBeans == null || locBean.vpnDotBeans.size == 0) {
            return
        }
        val dotBean: VpnLocationBean.VpnDotBean = locBean.vpnDotBeans!![0]
        val vpnIps = ArrayList<String>()
        vpnIps.add(dotBean.getApiIp())
        if (dotBean.backupIps != null && !dotBean.backupIps!!.isEmpty()) {
            vpnIps.addAll(dotBean.backupIps!!)
        }
        //找到其中一个最小ping值的vpn ip
        var hasSuccess = false
        // minDelay starts fresh here, so the first successful wg probe overwrites fastIp and delay
        // left by the HTTP probe even if it is slower.
        var minDelay = Long.MAX_VALUE
        for (vip in vpnIps) {
            var hasTestSuccess = -1L
            // Mode 2 tries UDP and falls back to TCP only when UDP fails; any other mode leaves
            // the result at -1 and the ip counts as failed.
            when (dotBean.protocolMode) {
                0 -> {
                    hasTestSuccess = reqUdpPing(vip, dotBean.vpnPort)
                }

                1 -> {
                    hasTestSuccess = reqTcpPing(vip, dotBean.vpnPort)
                }

                2 -> {
                    hasTestSuccess = reqUdpPing(vip, dotBean.vpnPort)
                    if (hasTestSuccess == -1L) {
                        hasTestSuccess = reqTcpPing(vip, dotBean.vpnPort)
                    }
                }
            }
            SdkUtils.bracketTag(logTag)
            // E.g. ips A=80 ms, B=40 ms, C failed: A is stored first, then B replaces it, giving
            // fastIp=B, delay=40.
            if (hasTestSuccess != -1L && hasTestSuccess < minDelay) {
                //找到最小的vpn ip值
                hasSuccess = true
                minDelay = hasTestSuccess
                dotBean.fastIp = vip
                dotBean.delay = hasTestSuccess
            }
        }
        // If every ip failed, testOk becomes false while fastIp and delay keep whatever was stored
        // before.
        dotBean.testOk = hasSuccess
        // On total failure the logged duration is Long.MAX_VALUE.
        SdkUtils.logInfo(logTag, "wgping delay ip=${dotBean.getApiIp()} duration=$minDelay")
    }

    /**
     * http接口请求ping
     */
    internal fun requestPingPong(locBean: VpnLocationBean?) {
        SdkUtils.bracketTag(logTag)
        // Same ip list and best-of logic as requestWgPing, but over HTTP; the delay is the request
        // plus response durations reported in the NetEventModel.
        if (locBean?.vpnDotBeans == null || locBean.vpnDotBeans.size == 0) {
            return
        }
        val dotBean: VpnLocationBean.VpnDotBean = locBean.vpnDotBeans[0]
        val ips: MutableList<String?> = ArrayList()
        ips.add(dotBean.getApiIp())
        if (dotBean.backupIps != null && !dotBean.backupIps!!.isEmpty()) {
            ips.addAll(dotBean.backupIps!!)
        }
        var hasSuccess = false
        var minDelay = Long.MAX_VALUE
        for (s in ips) {
            // A fresh model per ip keeps the timings of one request from mixing with the next.
            val model = NetEventModel()
            var ret: Boolean
            try {
                ret = requestPingPongDetail(s, dotBean.apiPort, model)
            } catch (e: Exception) {
                ret = false
                SdkUtils.logError(
                    logTag,
                    "failed to requestPingPong bean=" + locBean,
                    e
                )
            }
            SdkUtils.logInfo(logTag, "http delay ip=$s result=$model")
            // The sum is computed even for failed requests but is used only when ret is true.
            val duration = model.request_duration + model.response_duration
            if (ret && duration < minDelay) {
                hasSuccess = true
                minDelay = duration
                dotBean.fastIp = s
                dotBean.delay = duration
            }
        }
        // This testOk is provisional: requestWgPing runs next and overwrites it.
        dotBean.testOk = hasSuccess
    }

    /**
     * http接口请求ping
     *
     * @return 接口返回code为0时为true
     */
    private fun requestPingPongDetail(
        ip: String?,
        port: Int,
        netEventModel: NetEventModel
    ): Boolean {
        // Succeeds only when the status is 200 and the JSON body has "code" equal to 0.
        var ret = false
        val url = VpnLocationBean.getApiUrl(ip, port) + "/vpn/ping"
        var response: Response? = null
        try {
            response = HttpsClientUtil.requestGetSync(
                mClient,
                url,
                null,
                null,
                true,
                netEventModel
            )
            if (null == response) {
                SdkUtils.logError(logTag, "[-] http respnse is null", null)
            } else {
                // -1 stays in place for non-200 replies and for bodies that fail to parse, both
                // meaning failure.
                var code = -1
                if (200 == response.code) {
                    try {
                        // A missing body throws inside the inner try and is therefore treated as a
                        // parse failure.
                        val respStr = response.body!!.string()
                        val jsonObject = JSONObject(respStr)
                        code = jsonObject.getInt("code")
                    } catch (e: Exception) {
                        // 解析失败视为请求失败
                    }
                } else {
                    SdkUtils.logError(
                        logTag,
                        "[-] http respnse code is not 200, = " + response.code,
                        null
                    )
                }
                if (0 == code) {
                    ret = true
                }
            }
        } catch (e: Exception) {
            SdkUtils.logError(
                logTag,
                "failed to requestPingPongDetail ip=$ip, port=$port",
                e
            )
        }
        // Runs after both the success and exception paths; response may still be null here.
        HttpsClientUtil.close(response)
        return ret
    }

    /**
     * 开始Ping任务，同一时间只能执行一次
     *
     * @param locBeans 待测试的区域信息
     * @param callback ping结束回调
     */
    fun execute(
        locBeans: List<VpnLocationBean>?,
        callback: ValueCallback<Any?>?
    ): Boolean {
        // Returns false without doing anything when the list is empty or a round is running; true
        // means the round was started, not that it finished.
        if (locBeans == null || locBeans.isEmpty()) {
            return false
        }
        SdkUtils.bracketTag(logTag)
        // 正在ping时不重复执行
        if (isRun) {
            return false
        }
        // A fresh set per round replaces the shared reference, so getPingEndCount(nodeIds) counts
        // only this round's completions.
        mPingEndCount.set(0)
        val completedIds: MutableSet<Int> = Collections.newSetFromMap(ConcurrentHashMap<Int, Boolean>())
        completedPingNodeIds = completedIds
        // Set before the coroutine launches, so a second call made right after this one returns
        // false.
        isRun = true
        mInternalIp = NetworkUtils.getInternalIpAddress()
        this.locBeans = locBeans
        ensurePhysicalNetworkReady()

        //重置各线路的测试状态
        for (locBean in locBeans) {
            //testOk 保留上次测试结果
            for (vpnDotBean in locBean.vpnDotBeans) {
                // Only hastest is cleared; testOk, fastIp and delay keep last round's values until
                // a probe overwrites them.
                vpnDotBean.hastest = false
            }
        }
        val time = System.currentTimeMillis()
        // The UDP test switch is read once per round from the "vpn_config" MMKV store.
        val udpEnabled = MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE).decodeBool("vpn_udp_test_enabled")
        GlobalScope.launch {
            // coroutineScope waits for every child launched inside, so the lines after it run only
            // once every location is done.
            coroutineScope {
                for (locBean in locBeans) {
                    val dotBeans = locBean.vpnDotBeans
                    // Skipped locations count as completed at once but keep hastest=false, e.g.
                    // with UDP tests off a location whose first dot uses mode 0 shows up as
                    // skipped in the overview.
                    if ("Auto" == locBean.name || dotBeans.isEmpty() || (!udpEnabled && dotBeans[0].protocolMode == 0)) {
                        completedIds.add(locBean.id)
                        mPingEndCount.incrementAndGet()
                        continue
                    }
                    // Each location probes on Dispatchers.Default, where the blocking socket calls
                    // run.
                    launch(Dispatchers.Default) {
                        try {
                            if (cacheEnable) {
                                requestPingPong(locBean)
                            }
                            requestWgPing(locBean)
                        } catch (e: Exception) {
                            SdkUtils.logError(logTag, "ping error", e)
                        } finally {
                            // Runs even after an exception; hastest is set before the id is added
                            // to the concurrent set, so a reader that finds the id also sees the
                            // flag.
                            for (dotBean in dotBeans) {
                                dotBean.hastest = true
                            }
                            completedIds.add(locBean.id)
                            mPingEndCount.incrementAndGet()
                        }
                    }
                }
            }
            // Cleared before the callback, so the callback itself may start a new round.
            isRun = false
            logPingOverview("callback", this@VpnLocationPingManager.locBeans, System.currentTimeMillis() - time)
            callback?.onResult(locBeans)
        }
        // Returned as soon as the round is launched; results arrive only through the callback.
        return true
    }

    /**
     * 挂起式ping执行：全部节点ping完才返回
     */
    suspend fun excuteSuspend(locBeans: List<VpnLocationBean>?): Boolean {
        // 入口无数据：快速返回
        if (locBeans == null || locBeans.isEmpty()) return false
        // Same round as execute, but it suspends until all locations finish and has no callback;
        // it neither resets nor increments mPingEndCount, so progress is visible only through
        // getPingEndCount(nodeIds).
        SdkUtils.logInfo(logTag, "is run = $isRun")
        // 重入保护：若已在run，直接返回
        if (isRun) return false
        val completedIds: MutableSet<Int> = Collections.newSetFromMap(ConcurrentHashMap<Int, Boolean>())
        completedPingNodeIds = completedIds
        isRun = true
        this.locBeans = locBeans
        val udpEnabled = MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE).decodeBool("vpn_udp_test_enabled")
        ensurePhysicalNetworkReady()
        // 清空本轮测试状态
        for (locBean in locBeans) {
            val dotBeans = locBean.vpnDotBeans
            for (dotBean in dotBeans) {
                dotBean.hastest = false
            }
        }
        val time = System.currentTimeMillis()

        // 并行ping各节点
        withContext(Dispatchers.IO) {
            // withContext returns only after all coroutines launched in its scope complete, which
            // makes this call wait for the whole round.
            locBeans.forEach { node ->
                val dotBeans = node.vpnDotBeans
                // Auto节点或禁UDP且首dot为UDP：直接完成计数
                if (node.name == "Auto" || dotBeans.isEmpty() || (!udpEnabled && dotBeans[0].protocolMode == 0)) {
                    // Here a skipped location is only added to the set; the counter is not
                    // touched.
                    completedIds.add(node.id)
                    return@forEach
                }
                // return@forEach above acts as a continue, so only eligible locations reach this
                // launch.
                launch(Dispatchers.Default) {
                    try {
                        if (cacheEnable) {
                            // 开启缓存时先走HTTP接口测试
                            requestPingPong(node)
                        }
                        // 再进行wg通道的ping测试
                        requestWgPing(node)
                    } catch (e: Exception) {
                        SdkUtils.logError(logTag, "ping error", e)
                    } finally {
                        for (dotBean in dotBeans) {
                            dotBean.hastest = true
                        }
                        completedIds.add(node.id)
                    }
                }

            }
        }

        //收集日志
        isRun = false
        // Measured from after the reset loop to after the last location finished.
        val duration = System.currentTimeMillis() - time
        logPingOverview("suspend", this.locBeans, duration)
        return true
    }

    /**
     * Updated only by rounds started with execute.
     */
    fun getPingEndCount(): Int {
        return mPingEndCount.get()
    }

    // 统计给定节点中已完成ping的数量
    fun getPingEndCount(nodeIds: Set<Int>): Int {
        // The volatile reference is read once, so the whole count uses one round's set; e.g.
        // nodeIds {1,2,3} with {1,3} completed gives 2.
        val completed = completedPingNodeIds
        return nodeIds.count { completed.contains(it) }
    }

    fun isRunning(): Boolean {
        return isRun
    }

    /**
     * popUpFrequency is in hours; 24 gives 24 * 3600 * 1000 = 86,400,000 ms.
     */
    fun getPopUpFrequencyMillionSeconds(): Long {
        return popUpFrequency * 3600 * 1000L
    }

    /**
     * 清空 currentUsePingResult
     */
    fun clearUsePingResult() {
        currentUsePingResult = null
    }

    /**
     * 设置
     *
     * @param vpnLoc ping成功的线路
     */
    fun setVpnLocBeans(vpnLoc: List<VpnLocationBean>?) {
        if (vpnLoc == null) {
            return
        }
        // The list is copied, so later changes to the caller's list do not change it, though the
        // beans themselves are shared.
        currentUsePingResult = ArrayList(vpnLoc)
    }

    /**
     * Returns false as soon as one tested, non-Auto location has delay ≤ 100 ms. A non-empty list
     * where nothing was tested returns true.
     */
    fun isAllNodePingSlow(beans: List<VpnLocationBean>): Boolean {
        if (beans.isEmpty()) {
            return false
        }
        for (locBean in beans) {
            if ("Auto" == locBean.name) {
                continue
            }
            if (!locBean.firstDot.hastest) {
                continue
            }
            // delay is read without checking testOk, so a failed location is judged by the delay
            // it kept from earlier.
            if (locBean.firstDot.delay <= 100) {
                return false
            }
        }
        return true
    }


    /**
     * 使用UDP发送ping
     *
     * @param ip      目标ip
     * @param port    目标端口
     * @param timeout socket超时时间
     * @return 返回ping通的时延
     */
    fun reqUdpPing(ip: String, port: Int, timeout: Int = 500): Long {
        // Sends three probes over one connected socket, drops failures (-1) and returns the
        // truncated average, or -1 if all failed; e.g. 40, -1, 50 gives 45. Each probe may wait up
        // to timeout ms.
        val socket = DatagramSocket()
        var ret = -1L
        try {
            // 【关键】绑定到物理网络
            bindToPhysicalNetwork(socket)
            socket.soTimeout = timeout
            // Connecting lets the probe packets go out without an address and limits received
            // datagrams to this peer.
            socket.connect(InetAddress.getByName(ip), port)
            val disList = ArrayList<Long>()
            //重复三次
            for (i in 0..2) {
                val dur = getUdpPingDuration(socket, ip, port)
                disList.add(dur)
            }
            socket.disconnect()
            //去掉失败的结果后取平均值
            disList.removeAll { it < 0L }
            if (disList.size <= 0) {
                SdkUtils.logError(logTag, "Wg Udp ping failed", null)
            } else {
                val average = disList.average()
                SdkUtils.logInfo(logTag, "Wg Udp Ping final averageDuration = $average")
                // The average is truncated, so 42.7 ms becomes 42.
                ret = average.toLong()
            }
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "reqUdpPing error:", e)
        } finally {
            try {
                socket.close()
            } catch (e: Exception) {
                SdkUtils.logError(logTag, "close udp ping socket err:", e)
            }
        }
        return ret
    }

    /**
     * MTU大小检测
     */
    suspend fun reqMtuDetect(
        ip: String?,
        port: Int,
        mtu: Int
    ): Boolean {
        // Sends one probe padded to 12 + mtu bytes and reports whether a matching reply arrives
        // within 2 s; any error or timeout returns false.
        var socket: DatagramSocket? = null
        var ret: Boolean? = null
        SdkUtils.bracketTag(logTag)
        try {
            ret = withTimeoutOrNull(2000L) {
                val datagramSocket = DatagramSocket()
                // The socket is kept outside the timeout block so the finally clause can close it
                // even when the block is abandoned.
                socket = datagramSocket
                bindToPhysicalNetwork(datagramSocket)
                // soTimeout bounds the blocking receive, since that call does not react to
                // coroutine cancellation.
                datagramSocket.soTimeout = 2000
                datagramSocket.connect(InetAddress.getByName(ip), port)
                val pair2 =
                    generateMtuDetectProtocol0(mtu)
                val bs2 = pair2.first
                val seq2 = pair2.second
                SdkUtils.bracketTag(logTag)
                datagramSocket.send(DatagramPacket(bs2, bs2.size))

                // Only the first 64 bytes of the reply are kept; the parser needs just the header.
                val array = ByteArray(64)
                val pack = DatagramPacket(array, array.size)
                datagramSocket.receive(pack)
                // Copies only the bytes actually received, so the parser's length check sees the
                // true size.
                val result = ByteArray(pack.length)
                System.arraycopy(pack.data, pack.offset, result, 0, pack.length)
                SdkUtils.bracketTag(logTag)
                // startTime 0 makes the returned value meaningless as a delay; only the -1 check
                // matters.
                parseWgPingRespDuration(0, seq2, result) != -1L
            }
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "WgMtuDetect err by ip:$ip,port$port:", e)
        } finally {
            try {
                socket?.close()
            } catch (e: Exception) {
                SdkUtils.logError(logTag, "close mtudetect socket out err:", e)
            }
        }
        SdkUtils.logInfo(logTag, "WgMtuDetect ip=$ip port=$port result=$ret")
        // A null result from the timeout counts as false.
        return ret == true
    }

    /**
     * 生成固定大小的包
     */
    fun generateMtuDetectProtocol0(size: Int): Pair<ByteArray, Int> {
        // 12-byte header followed by size zero bytes, e.g. size 1400 gives a 1412-byte packet.
        val bs = ByteArray(12 + size)

        // Message type
        bs[0] = 0x81.toByte()
        bs[6] = 0x08.toByte()

        // Sender index
        val pingSender = mWgPingSeq.incrementAndGet()
        SdkUtils.bracketTag(logTag)
        // Int to byte array, little endian
        val indexArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(pingSender)
            .array()

        // Message body
        System.arraycopy(indexArray, 0, bs, 8, indexArray.size)
        return Pair<ByteArray, Int>(bs, pingSender)
    }

    /**
     * 生成内网ping数据包
     *
     * @return UDP数据包
     */
    fun generateIntranetPingProtocol0(): Pair<ByteArray, Int> {
        // Same 12-byte header and sender-index layout as the MTU probe, with no payload.
        val bs = ByteArray(12)

        // Message type
        bs[0] = 0x81.toByte()
        bs[6] = 0x08.toByte()

        // Sender index
        val pingSender = mWgPingSeq.incrementAndGet()
        SdkUtils.bracketTag(logTag)
        // Int to byte array, little endian
        val indexArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(pingSender)
            .array()

        // Message body
        System.arraycopy(indexArray, 0, bs, 8, indexArray.size)
        return Pair<ByteArray, Int>(bs, pingSender)
    }

    /**
     * 生成ping数据包
     *
     * @return UDP数据包
     */
    fun generatePingProtocol0(): Pair<ByteArray, Int> {
        // 24 bytes: the header with a different byte 6, the sender index at offset 8 and a
        // timestamp from offset 12.
        val bs = ByteArray(24)

        // Message type
        bs[0] = 0x81.toByte()
        bs[6] = 0x0d.toByte()

        // Sender index
        val pingSender = mWgPingSeq.incrementAndGet()
        SdkUtils.bracketTag(logTag)
        // Int to byte array, little endian
        val indexArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(pingSender)
            .array()

        // Message body
        System.arraycopy(indexArray, 0, bs, 8, indexArray.size)
        // Timestamp
        val tai64nTimestamp = Wireguard.getTAI64NTimestamp()
        // The library returns the timestamp as hex text, which is turned into bytes two characters
        // at a time.
        val tai64nTimestampArray: ByteArray? =
            if (TextUtils.isEmpty(tai64nTimestamp)) {
                null
            } else {
                // 十六进制字符串转字节数组
                val hex = tai64nTimestamp.lowercase()
                // Two hex characters make one byte, so the array is half the string's length.
                val bytes = ByteArray(hex.length shr 1)
                var index = 0
                var charIndex = 0
                while (index < hex.length && charIndex <= hex.length - 1) {
                    // The first character gives the high nibble and the second the low one, e.g.
                    // "0a" becomes 0x0a.
                    bytes[index] = ((Character.digit(hex[charIndex], 16) and 0xff).toByte().toInt() shl 4 or
                        (Character.digit(hex[charIndex + 1], 16) and 0xff).toByte().toInt()).toByte()
                    charIndex += 2
                    index++
                }
                bytes
            }
        System.arraycopy(tai64nTimestampArray, 0, bs, 12, tai64nTimestampArray!!.size)
        return Pair<ByteArray, Int>(bs, pingSender)
    }

    /**
     * TCP ping 数据包测试
     */
    fun getTcpPingDuration(fromSource: BufferedSource, fromSink: BufferedSink): Long {
        // Frames the ping packet with a 4-byte little-endian length prefix, e.g. a 24-byte packet
        // is sent as 18 00 00 00 plus 24 bytes, then parses the reply after its prefix.
        var ret: Long = -1
        try {
            val pair = generatePingProtocol0()
            val packet = pair.first
            val seq = pair.second
            val protocol0 = ByteArray(packet.size + 4)
            System.arraycopy(packet, 0, protocol0, 4, packet.size)
            val arraySize = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(packet.size).array()
            // 协议前4个字节是包长度
            System.arraycopy(arraySize, 0, protocol0, 0, arraySize.size)
            // The clock starts before the write, so the delay covers sending, the server's turn
            // and the read.
            val startTime = SystemClock.elapsedRealtime()
            fromSink.write(protocol0)
            fromSink.flush()
            val entity = Buffer()
            // A single read of up to 8 KiB is taken as the whole reply.
            fromSource.read(entity, 8 * 1024L)
            SdkUtils.bracketTag(logTag)
            //处理解析对应的数据
            val result = entity.readByteArray()
            ByteBuffer.wrap(result.copyOfRange(0, 4)).order(ByteOrder.LITTLE_ENDIAN)
            // Drops the reply's 4-byte length prefix before parsing.
            val array = result.copyOfRange(4, result.size)
            ret = parseWgPingRespDuration(startTime, seq, array)
        } catch (e: Exception) {
            // Any error, including a too-short reply, becomes -1.
            ret = -1L
            SdkUtils.logError(logTag, "Wg Tcp Ping failed", e)
        }
        return ret
    }

    /**
     * UDP ping 数据包测试
     */
    fun getUdpPingDuration(ds: DatagramSocket, ip: String, port: Int): Long {
        // Each call builds a new packet with a new sequence number; any exception returns -1, with
        // timeouts logged at info level and other errors at error level.
        try {
            val pair = generatePingProtocol0()
            val packet = pair.first
            val seq = pair.second
            // Timing starts after the packet is built, so only the send-to-receive time is
            // measured.
            val startTime = SystemClock.elapsedRealtime()
            ds.send(DatagramPacket(packet, packet.size))
            val array = ByteArray(64)
            val pack = DatagramPacket(array, 64)
            ds.receive(pack)
            val result = ByteArray(pack.length)
            System.arraycopy(pack.data, pack.offset, result, 0, pack.length)
            SdkUtils.bracketTag(logTag)
            return parseWgPingRespDuration(startTime, seq, result)
        } catch (e: Exception) {
            if (e is SocketTimeoutException) {
                SdkUtils.logInfo(logTag, "WgPing socket timeout ip=$ip port=$port")
            } else {
                SdkUtils.logError(logTag, "WgPing socket failed ip=$ip port=$port", e)
            }
            return -1L
        }
    }

    /**
     * 解析wg ping响应，校验类型与序列号
     *
     * @return 时延，失败返回-1
     */
    fun parseWgPingRespDuration(startTime: Long, seq: Int, result: ByteArray): Long {
        // Accepts a reply only if it is at least 8 bytes long, starts with the same type byte as
        // the request, has zero in bytes 4 to 5 and echoes the request's sequence number; the
        // delay is measured at the moment of parsing.
        if (result.size < 8) {
            SdkUtils.logError(logTag, "WgPing resp invalid length", null)
            return -1L
        }
        if (result[0] != 0x81.toByte()) {
            SdkUtils.logError(logTag, "WgPing resp invalid type", null)
            return -1L
        }
        val reservedBuffer = ByteBuffer.wrap(result.copyOfRange(4, 6))
        reservedBuffer.order(ByteOrder.LITTLE_ENDIAN)
        // A non-zero value in bytes 4 to 5 is rejected without a log line.
        if (reservedBuffer.short.toInt() == 0) {
            val seqBuffer = ByteBuffer.wrap(result.copyOfRange(8, 12))
            seqBuffer.order(ByteOrder.LITTLE_ENDIAN)
            val respSeq = seqBuffer.int
            // This rejects a late reply to an earlier probe on the same socket, e.g. probe 7
            // receiving probe 6's answer.
            if (respSeq != seq) {
                SdkUtils.logError(logTag, "WgPing resp invalid seq , need $seq, receive $respSeq", null)
                return -1L
            }
            val duration = SystemClock.elapsedRealtime() - startTime
            SdkUtils.bracketTag(logTag)
            return duration
        }
        return -1L
    }

    /**
     * 使用TCP发送单个ping
     *
     * @param ip      ping的目标IP
     * @param port    ping的目标使用的tcp端口
     * @param timeout 超时时间，单位毫秒
     * @return 返回ping通的时延
     */
    fun reqTcpSinglePing(ip: String, port: Int, timeout: Int = 2000): Long {
        // Blocking single probe: timeout bounds the connect and, through okio timeouts, each read
        // and write.
        var retSingleDelay = -1L
        val socket = Socket()
        var source: BufferedSource? = null
        var sink: BufferedSink? = null
        try {
            // 【关键】绑定到物理网络
            bindToPhysicalNetwork(socket)
            socket.connect(InetSocketAddress(ip, port), timeout)
            val socketSource = socket.source()
            val bufferedSource = socketSource.buffer()
            source = bufferedSource
            // The okio timeout bounds the blocking read in getTcpPingDuration.
            socketSource.timeout().timeout(timeout.toLong(), TimeUnit.MILLISECONDS)
            val socketSink = socket.sink()
            val bufferedSink = socketSink.buffer()
            sink = bufferedSink
            socketSink.timeout().timeout(timeout.toLong(), TimeUnit.MILLISECONDS)
            retSingleDelay = getTcpPingDuration(bufferedSource, bufferedSink)
        } catch (e: Exception) {
            retSingleDelay = -1L
            SdkUtils.logError(logTag, "reqTcpPing err:", e)
        } finally {
            try {
                // Errors while closing are only logged, so the measured delay is still returned.
                socket.close()
                source?.close()
                sink?.close()
            } catch (ioEx: Exception) {
                SdkUtils.logError(logTag, "close tcp ping socket err:", ioEx)
            }
        }
        return retSingleDelay
    }

    /**
     * The socket is consumed, since the finally block always closes it, so each call needs a
     * fresh, unconnected socket.
     */
    suspend fun reqTcpPing(socket: Socket, ip: String, port: Int): Long {
        // These are declared outside the try so the finally block can close whichever stream was
        // created, even when connecting or wrapping fails partway.
        var fromSource: BufferedSource? = null
        var fromSink: BufferedSink? = null
        return withContext(Dispatchers.IO) {
            // Each path inside resumes exactly once: with the average, or with -1 when no samples
            // remain or an exception is thrown.
            suspendCancellableCoroutine<Long> { continuation ->
                try {
                    // 绑定到非 WireGuard 的物理网络
                    bindToPhysicalNetwork(socket)
                    // A refused or timed-out connect throws, and the catch below turns that into
                    // -1.
                    socket.connect(InetSocketAddress(ip, port), 1500) // 使用毫秒
                    val source = socket.source().buffer()
                    fromSource = source
                    source.timeout()?.timeout(1500L, TimeUnit.MILLISECONDS)
                    val sink = socket.sink().buffer()
                    fromSink = sink
                    sink.timeout()?.timeout(1500L, TimeUnit.MILLISECONDS)
                    // The three samples run one after another over the same streams, so the total
                    // time grows with each sample's latency.
                    val timeCosts =
                            mutableListOf(
                                    getTcpPingDuration(fromSource!!, fromSink!!),
                                    getTcpPingDuration(fromSource!!, fromSink!!),
                                    getTcpPingDuration(fromSource!!, fromSink!!),
                            )
                    timeCosts.removeAll { it == -1L }
                    if (timeCosts.size <= 0) {
                        SdkUtils.logError(logTag, "Wg TCP ping failed, ip:$ip,port$port", null)
                        continuation.resume(-1L)
                    } else {
                        val average = timeCosts.average()
                        SdkUtils.bracketTag("$logTag")
                        continuation.resume(average.toLong())
                    }
                } catch (e: Exception) {
                    SdkUtils.logError(logTag, "reqTcpPing ip:$ip,port:$port err:", e)
                    continuation.resume(-1L)
                } finally {
                    // 确保关闭流和套接字连接以释放资源
                    try {
                        socket.close()
                        fromSource?.close()
                        fromSink?.close()
                    } catch (e: Exception) {
                        SdkUtils.logError(logTag, "close tcp ping socket inner err:", e)
                    }
                }
            }
        }
    }

    /**
     * 使用TCP发送ping
     *
     * @param ip    ping的目标IP
     * @param port  ping的目标使用的tcp端口
     * @return 返回ping通的时延
     */
    suspend fun reqTcpPing(ip: String?, port: Int): Long {
        // Suspending single probe that uses 1500 ms for the connect timeout, the read and write
        // timeouts and an overall coroutine timeout.
        SdkUtils.bracketTag(logTag)
        val socket = Socket()
        var source: BufferedSource? = null
        var sink: BufferedSink? = null
        var result: Long? = null
        val time = 1500
        try {
            // Null on timeout, which the return statement turns into -1.
            result = withTimeoutOrNull(time.toLong()) {
                // 【关键】绑定到物理网络
                bindToPhysicalNetwork(socket)
                socket.connect(InetSocketAddress(ip, port), time)
                val socketSource = socket.source()
                val bufferedSource = socketSource.buffer()
                source = bufferedSource
                socketSource.timeout().timeout(time.toLong(), TimeUnit.MILLISECONDS)
                val socketSink = socket.sink()
                val bufferedSink = socketSink.buffer()
                sink = bufferedSink
                socketSink.timeout().timeout(time.toLong(), TimeUnit.MILLISECONDS)
                getTcpPingDuration(bufferedSource, bufferedSink)
            }
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "tcp ping err by ip:$ip,port$port:", e)
        } finally {
            try {
                socket.close()
                source?.close()
                sink?.close()

            } catch (ioEx: java.lang.Exception) {
                SdkUtils.logError(logTag, "close tcp ping socket out err:", ioEx)
            }
        }
        SdkUtils.bracketTag(logTag)
        // Null from a timeout or exception becomes -1.
        return result ?: -1L
    }

    /**
     * 建立udp和tcp协议ping
     *
     * @param ip   ip
     * @param port 端口
     * @return true 成功 false 失败
     */
    suspend fun reqUdpOrTcpPing(ip: String?, port: Int, timeout: Int): Boolean {
        // Runs the UDP and TCP probes concurrently on the IO dispatcher and succeeds if either
        // does. If UDP succeeds, the TCP result is never awaited, but coroutineScope still waits
        // for the TCP probe before returning.
        return coroutineScope {
            val udpResult = async(Dispatchers.IO) { reqUdpPing(ip ?: "", port, timeout) }
            val tcpResult = async(Dispatchers.IO) { reqTcpSinglePing(ip ?: "", port, timeout) }
            udpResult.await() != -1L || tcpResult.await() != -1L
        }
    }

    suspend fun reqUdpOrTcpPing(timeoutMs: Int, ip: String, port: Int): Boolean {
        // A non-positive timeout fails at once, without starting either probe.
        if (timeoutMs <= 0) {
            return false
        }
        return coroutineScope {
            // Both probes start before either is awaited, so the wait is bounded by the slower
            // probe rather than by their sum.
            val udpResult = async(Dispatchers.IO) { reqUdpPing(ip, port, timeoutMs) }
            val tcpResult = async(Dispatchers.IO) { reqTcpSinglePing(ip, port, timeoutMs) }
            // 协程挂起，等待 UDP 探测结果
            val udpDuration = udpResult.await()
            val tcpDuration = tcpResult.await()
            // 检查 UDP 和 TCP 探测结果
            if (udpDuration >= 0 || tcpDuration >= 0) {
                true
            } else {
                false
            }
        }
    }
}
