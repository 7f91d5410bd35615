/*
 * The "multi_process_kv" MMKV store shared by the app and its VPN service process (automatic
 * disconnect records, the user's last VPN switch-off).
 */
package unnamed

import com.tencent.mmkv.MMKV

class MultiProcessKv {
    val kv: MMKV = MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE)
}
