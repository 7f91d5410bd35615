/*
 * Measures each ZTNA node's latency as the wall-clock time of one TCP connect and returns updated
 * copies of the nodes. test moves to the IO dispatcher, splits the list into groups of four and
 * runs testOne on one group in parallel. It waits for the whole group before starting the next, so
 * results keep the input order. testOne never throws: auto and hidden nodes come back unchanged,
 * and a blank resolved IP or any connect exception yields a TIMEOUT copy with a fixed 2000 ms
 * delay.
 */
package com.bytedance.topgo.base.vpn.ztna

import android.net.Network
import com.bytedance.topgo.base.vpn.ztna.net.PhysicalNetworkProvider
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import unnamed.SdkUtils

/**
 * ZTNA 节点测速器。
 *
 * 按 TCP 连接耗时近似节点时延，单节点超时时间固定为 1500ms，超时统一记为 2000ms。
 */
class ZtnaNodeSpeedTester {

    companion object {
        private const val TAG = "ZtnaNodeSpeedTester"
        private const val CONCURRENCY = 4
        private const val CONNECT_TIMEOUT_MS = 1500
        private const val TIMEOUT_DELAY_MS = 2000L
    }

    /**
     * Every input node appears in the result at its original position. For example, ten nodes run
     * as groups of 4, 4 and 2, and the slowest node in a group delays the start of the next group.
     */
    suspend fun test(nodes: List<ZtnaNodeUiModel>): List<ZtnaNodeUiModel> {
        return withContext(Dispatchers.IO) {
            SdkUtils.logInfo(
                TAG,
                " (ztna) [ZTNA][node_speed] start total=${nodes.size}, testable=${nodes.count { !it.isAuto && it.visible }}"
            )
            val startTime = System.currentTimeMillis()
            val semaphoreSize = CONCURRENCY
            val results = mutableListOf<ZtnaNodeUiModel>()
            for (chunk in nodes.chunked(semaphoreSize)) {
                val deferred = chunk.map { item ->
                    async { testOne(item) }
                }
                results += deferred.awaitAll()
            }

            SdkUtils.logInfo(
                TAG,
                " (ztna) [ZTNA][node_speed] done costMs=${System.currentTimeMillis() - startTime}, success=${results.count { it.testState == ZtnaNodeTestState.SUCCESS }}, timeout=${results.count { it.testState == ZtnaNodeTestState.TIMEOUT }}, total=${results.size}"
            )
            results
        }
    }

    /**
     * This is a blocking call, and test runs it on the IO dispatcher. Timing covers only the
     * socket binding and connect, so a successful delay stays near or under the 1500 ms connect
     * timeout. Failures always report 2000 ms, however long they actually took.
     */
    fun testOne(item: ZtnaNodeUiModel): ZtnaNodeUiModel {
        if (item.isAuto) {
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA][node_speed] skip auto node")
            return item
        }
        if (!item.visible) {
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA][node_speed] skip disabled ${logSummary(item)}")
            return item
        }

        val ip = item.resolvedAddressIp
        if (ip.isBlank()) {
            SdkUtils.logError(TAG, " (ztna) [ZTNA][node_speed] skip resolved ip empty ${logSummary(item)}", null)
            return item.copy(
                delayMs = TIMEOUT_DELAY_MS,
                testState = ZtnaNodeTestState.TIMEOUT
            )
        }

        val startTime = System.currentTimeMillis()

        return try {
            SdkUtils.logInfo(TAG, " (ztna) [ZTNA][node_speed] test begin ${logSummary(item)}")

            Socket().use { socket ->
                // 绑定物理网络
                val physicalNetwork: Network? = PhysicalNetworkProvider.current()
                SdkUtils.logInfo(
                    TAG,
                    " (ztna) [ZTNA][node_speed] bind physicalNetwork=${physicalNetwork ?: "null"} ${logSummary(item)}"
                )
                // When no physical network is available, the socket stays unbound and uses the
                // process's default network.
                physicalNetwork?.bindSocket(socket)
                socket.connect(InetSocketAddress(ip, item.port), CONNECT_TIMEOUT_MS)
            }

            val costMs = System.currentTimeMillis() - startTime

            SdkUtils.logInfo(
                TAG,
                " (ztna) [ZTNA][node_speed] test success delayMs=$costMs ${logSummary(item)}"
            )

            item.copy(delayMs = costMs, testState = ZtnaNodeTestState.SUCCESS)

        } catch (e: Exception) {
            val costMs = System.currentTimeMillis() - startTime

            SdkUtils.logError(
                TAG,
                " (ztna) [ZTNA][node_speed] test timeout costMs=$costMs ${logSummary(item)}",
                e
            )

            item.copy(delayMs = TIMEOUT_DELAY_MS, testState = ZtnaNodeTestState.TIMEOUT)
        }
    }

    private fun logSummary(item: ZtnaNodeUiModel): String {
        return "serverId=${item.serverId}, name=${item.displayName}, address=${item.address}, resolvedIp=${item.resolvedAddressIp}, port=${item.port}"
    }
}
