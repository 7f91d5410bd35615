/*
 * The store of the VPN delay chart's queued events ("delay_event_queue").
 */
package unnamed;

import com.tencent.mmkv.MMKV;

public final class VpnChartEventKV {
    public final MMKV kv = MMKV.mmkvWithID("vpn_chart_event", MMKV.MULTI_PROCESS_MODE);
    /** The delay events of this session in memory (the stored queue is kv's "delay_event_queue"). */
    public final java.util.LinkedList<VpnDelayEvent> cache = new java.util.LinkedList<>();
}
