/*
 * The VPN settings store "vpn_config" the server's settings are written to (UDP test, hotspot
 * block, delay thresholds, tips and metrics switches).
 */
package unnamed;

import com.tencent.mmkv.MMKV;

public final class VpnConfigKV {
    public final MMKV kv = MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE);
}
