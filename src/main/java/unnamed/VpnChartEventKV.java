/*
 * The store of the VPN delay chart's queued events ("delay_event_queue").
 */
package unnamed;

import com.tencent.mmkv.MMKV;

public final class VpnChartEventKV {
    public final MMKV kv = MMKV.mmkvWithID("vpn_chart_event", MMKV.MULTI_PROCESS_MODE);
}
