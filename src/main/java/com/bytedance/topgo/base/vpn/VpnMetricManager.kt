/*
 * Reports what happens to a WireGuard VPN connection as monitoring events (StateMarkers), and keeps
 * the few pieces of state those reports need across processes: the open connect event (so a
 * process killed while connected is reported as an abnormal close on the next connect), the
 * counters of the last node switch, the recovery notice the home screen shows and the measured
 * node delays the VPN chart plots.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import com.tencent.mmkv.MMKV
import java.util.UUID
import org.json.JSONArray
import unnamed.ProtocolDetectStat
import unnamed.StateMarkers
import unnamed.VpnChartEventKV
import unnamed.VpnTipEventKV

object VpnMetricManager {
    private const val KEY_CONNECT_EVENT = "vpn_connect_event"
    private const val KEY_SWITCH_NODE = "vpn_switch_node_counters"
    private const val KEY_DELAY_QUEUE = "delay_event_queue"
    private const val MAX_DELAY_EVENTS = 120

    private val processKv: MMKV
        get() = MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE)

    @JvmStatic
    fun generateTraceId(): String = UUID.randomUUID().toString().replace("-", "")

    private fun channel(netType: Int) = if (netType == 1) "tcp" else "udp"

    private fun base(netType: Int, bean: VpnInfoBean?): MutableMap<String, Any> = mutableMapOf(
        "mode" to (bean?.mode?.name ?: ""),
        "trace_id" to (bean?.traceId ?: ""),
        "node_id" to (bean?.location?.currentDotBean?.id ?: 0).toString(),
        "node_name" to (bean?.location?.currentDotBean?.name ?: ""),
        "node_ip" to (bean?.location?.currentDotBean?.apiIp ?: ""),
        "channel" to channel(netType),
    )

    /** The tunnel is up: reported, and remembered until a disconnect clears it. */
    @JvmStatic
    fun saveVpnConnectEvent(netType: Int, bean: VpnInfoBean) {
        val event = base(netType, bean).apply { put("connect_time", System.currentTimeMillis()) }
        processKv.encode(KEY_CONNECT_EVENT, org.json.JSONObject(event as Map<*, *>).toString())
        StateMarkers.report("vpn_connection_status", event + ("status" to "0"), null)
    }

    /** A connect event still stored at the next connect means the last one never ended cleanly. */
    @JvmStatic
    fun checkReportAbnormalClose() {
        val stored = processKv.decodeString(KEY_CONNECT_EVENT, null)
        if (!stored.isNullOrEmpty()) {
            StateMarkers.reportEvent("vpn_abnormal_close", org.json.JSONObject(stored), null)
            processKv.removeValueForKey(KEY_CONNECT_EVENT)
        }
    }

    @JvmStatic
    fun reportAbnormalClose(netType: Int, bean: VpnInfoBean?) {
        StateMarkers.report("vpn_abnormal_close", base(netType, bean), null)
    }

    @JvmStatic
    fun reportConnectionPhase(phase: String, durationMs: Long, bean: VpnInfoBean?) {
        StateMarkers.report("vpn_connection_phase", base(0, bean) + mapOf("phase" to phase, "duration" to durationMs), null)
    }

    @JvmStatic
    fun reportServerKickOut(netType: Int, code: Int, bean: VpnInfoBean?) {
        StateMarkers.report("vpn_kick_out", base(netType, bean) + ("code" to code), null)
    }

    @JvmStatic
    fun reportAutoSwitchFail(netType: Int, bean: VpnInfoBean?, isAuto: Int, isCloud: Int, autoSwitchEnable: Int, hasSignToken: Int) {
        StateMarkers.report(
            "vpn_auto_switch_fail",
            base(netType, bean) + mapOf("is_auto" to isAuto, "is_cloud" to isCloud, "switch_enable" to autoSwitchEnable, "sign_token" to hasSignToken),
            null
        )
    }

    /** Nothing received for a while although the tunnel is up. */
    @JvmStatic
    fun report0KEvent(netType: Int, bean: VpnInfoBean?) {
        StateMarkers.report("vpn_0k", base(netType, bean), null)
    }

    @JvmStatic
    fun reportStat(netType: Int, bean: VpnInfoBean?) {
        val statistic = bean?.entity?.statisticInfo
        StateMarkers.report(
            "vpn_stat",
            base(netType, bean) + mapOf("send_bytes" to (statistic?.sendBytes ?: 0L), "receive_bytes" to (statistic?.receiveBytes ?: 0L)),
            null
        )
    }

    @JvmStatic
    fun statEvent(netType: Int, udpMs: Long, tcpMs: Long) {
        StateMarkers.report("vpn_protocol_detect", mapOf("channel" to channel(netType), "udp" to udpMs, "tcp" to tcpMs), null)
        // The delay of the channel in use joins the queue the VPN chart and the home card read.
        val kv = VpnChartEventKV().kv
        val queue = runCatching { JSONArray(kv.decodeString(KEY_DELAY_QUEUE, "")) }.getOrElse { JSONArray() }
        queue.put(org.json.JSONObject().put("delay", if (netType == 1) tcpMs else udpMs).put("time", System.currentTimeMillis()))
        while (queue.length() > MAX_DELAY_EVENTS) queue.remove(0)
        kv.encode(KEY_DELAY_QUEUE, queue.toString())
    }

    @JvmStatic
    fun reportSwitchProtoEvent(bean: VpnInfoBean?, netType: Int, result: Int, error: String, durationMs: Long, stat: ProtocolDetectStat) {
        StateMarkers.report(
            "vpn_switch_protocol",
            base(netType, bean) + mapOf("result" to result, "error" to error, "duration" to durationMs) + stat.toMap(),
            null
        )
        if (result == 0) sendVpnRecoveryEvent("fixedByChangeProtocol")
    }

    /** Keeps the detect counters that led to a node switch until the switch is reported. */
    @JvmStatic
    fun storeSwitchNodeEvent(udpFailed: Int, udpSuccess: Int, tcpFailed: Int, tcpSuccess: Int) {
        processKv.encode(KEY_SWITCH_NODE, ProtocolDetectStat(udpFailed, udpSuccess, tcpFailed, tcpSuccess).toJson())
    }

    @JvmStatic
    @JvmOverloads
    fun reportSwitchNodeEvent(
        bean: VpnInfoBean?,
        oldNodeId: Int,
        newNodeId: Int,
        netType: Int,
        result: Int,
        failures: JSONArray,
        reason: Int,
        durationMs: Long,
        oldNodeName: String? = null,
        newNodeName: String? = null,
    ) {
        val counters = processKv.decodeString(KEY_SWITCH_NODE, null).orEmpty()
        processKv.removeValueForKey(KEY_SWITCH_NODE)
        StateMarkers.report(
            "vpn_switch_node",
            base(netType, bean) + mapOf(
                "old_node_id" to oldNodeId, "new_node_id" to newNodeId, "old_node_name" to (oldNodeName ?: ""),
                "new_node_name" to (newNodeName ?: ""), "result" to result, "fall" to failures.toString(),
                "reason" to reason, "duration" to durationMs, "counters" to counters
            ),
            null
        )
        if (result == 0) sendVpnRecoveryEvent("fixedByChangeTunnel")
    }

    /** The recovery notice the home screen shows ("fixing", "fixedByChangeProtocol", ...). */
    @JvmStatic
    fun sendVpnRecoveryEvent(type: String) {
        VpnTipEventKV().putRecoveryEvent(type, System.currentTimeMillis())
    }

    @JvmStatic
    fun clearVpnRecoveryEvent() {
        VpnTipEventKV().mmkv.encode(VpnTipEventKV.KEY_RECOVERY_EVENT, "")
    }

    @JvmStatic
    fun clearVpnChartEvent() {
        VpnChartEventKV().kv.clearAll()
    }
}
