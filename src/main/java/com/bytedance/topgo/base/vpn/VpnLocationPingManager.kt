/*
 * Measures whether a host and port answer, and how quickly. reqTcpPing connects a caller-supplied
 * socket with a 1.5 s limit and wraps its streams. It then takes three timed samples through
 * getTcpPingDuration and resumes with their average, or with -1 on failure. reqUdpOrTcpPing runs a
 * UDP probe and a TCP probe in parallel and succeeds if either returns a non-negative duration.
 */
package com.bytedance.topgo.base.vpn

import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import unnamed.nm
import unnamed.ot
import unnamed.pf1
import unnamed.of1
import unnamed.h91
import unnamed.ie
import unnamed.he

object VpnLocationPingManager {

    private val logTag = "VpnLocationPingManager"

    /**
     * The socket is consumed, since the finally block always closes it, so each call needs a
     * fresh, unconnected socket.
     */
    suspend fun reqTcpPing(socket: Socket, ip: String, port: Int): Long {
        // These are declared outside the try so the finally block can close whichever stream was
        // created, even when connecting or wrapping fails partway.
        var fromSource: ie? = null
        var fromSink: he? = null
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
                    val source = pf1(h91.b(socket))
                    fromSource = source
                    source.timeout()?.g(1500L, TimeUnit.MILLISECONDS)
                    val sink = of1(h91.a(socket))
                    fromSink = sink
                    sink.timeout()?.g(1500L, TimeUnit.MILLISECONDS)
                    // The three samples run one after another over the same streams, so the total
                    // time grows with each sample's latency.
                    val timeCosts =
                            mutableListOf(
                                    getTcpPingDuration(fromSource!!, fromSink!!),
                                    getTcpPingDuration(fromSource!!, fromSink!!),
                                    getTcpPingDuration(fromSource!!, fromSink!!),
                            )
                    timeCosts.remove(-1L)
                    if (timeCosts.size <= 0) {
                        ot.t(logTag, "Wg TCP ping failed, ip:$ip,port$port", null)
                        continuation.resume(-1L)
                    } else {
                        val average = nm.R(timeCosts)
                        ot.m("$logTag")
                        continuation.resume(average.toLong())
                    }
                } catch (e: Exception) {
                    ot.t(logTag, "reqTcpPing ip:$ip,port:$port err:", e)
                    continuation.resume(-1L)
                } finally {
                    // 确保关闭流和套接字连接以释放资源
                    try {
                        socket.close()
                        fromSource?.close()
                        fromSink?.close()
                    } catch (e: Exception) {
                        ot.t(logTag, "close tcp ping socket inner err:", e)
                    }
                }
            }
        }
    }

    private fun bindToPhysicalNetwork(socket: Socket) {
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

    fun reqUdpPing(ip: String, port: Int, timeoutMs: Int): Long {
        return 0
    }

    fun reqTcpSinglePing(ip: String, port: Int, timeoutMs: Int): Long {
        return 0
    }

    fun getTcpPingDuration(source: ie, sink: he): Long {
        return 0
    }
}
