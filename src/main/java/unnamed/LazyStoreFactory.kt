/*
 * The stores HomeFragment opens lazily, by kind: 13 Wi-Fi certificate (CertPreferenceStore),
 * 14 guest card (GuestCardPreference), 15 multi-process KV, 16 custom OTP settings
 * (OtpConfigStore), 17 ZTNA user preference, 18 VPN config KV, 19 VPN chart events. The value is
 * typed Any: callers cast it to the store they asked for.
 */
package unnamed

import com.bytedance.topgo.base.vpn.ztna.ZtnaUserPreference

class LazyStoreFactory(val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        13 -> CertPreferenceStore()
        14 -> GuestCardPreference()
        15 -> MultiProcessKv()
        16 -> OtpConfigStore()
        17 -> ZtnaUserPreference()
        18 -> VpnConfigKV()
        19 -> VpnChartEventKV()
        else -> throw IllegalArgumentException("unknown store kind $kind")
    }
}
