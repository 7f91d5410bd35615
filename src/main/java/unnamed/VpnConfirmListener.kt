/*
 * Positive buttons of HomeFragment's VPN dialogs: kind 0 (connect failed) connects again from
 * the card, kind 1 (a hotspot blocks the VPN) opens the system's network settings.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import com.bytedance.topgo.fragment.HomeFragment

class VpnConfirmListener(val fragment: HomeFragment, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        when (kind) {
            0 -> fragment.connectVpnFromCard(null)
            else -> fragment.activity?.let {
                runCatching { it.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS)) }
                    .onFailure { e -> SdkUtils.logError(fragment.logTag, "open wireless settings failed", e) }
            }
        }
    }
}
