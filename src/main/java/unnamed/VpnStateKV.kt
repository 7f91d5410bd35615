/*
 * The VPN state store (MMKV "vpn_state", shared by the app and VPN processes); ServiceFactory 19
 * makes it.
 */
package unnamed

import com.tencent.mmkv.MMKV

class VpnStateKV {
    val kv: MMKV = MMKV.mmkvWithID("vpn_state", MMKV.MULTI_PROCESS_MODE)
}
