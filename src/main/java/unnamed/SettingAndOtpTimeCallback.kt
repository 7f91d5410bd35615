/*
 * Safe mode's answer to the settings refresh: the update on offer becomes the one its upgrade
 * button installs, and is kept in the crash-record store ("upgrade_info") so safe mode can offer
 * it next time even when the server can't be reached.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.safemode.SafeModeActivity
import com.tencent.mmkv.MMKV

class SettingAndOtpTimeCallback(private val activity: SafeModeActivity) : (VpnAndTgwSettingResult?) -> Unit {
    override fun invoke(result: VpnAndTgwSettingResult?) {
        val setting = result?.vpnSetting ?: return
        val update = setting.update ?: return
        activity.vpnSetting = setting
        val store = CrashRecordCache.INSTANCE.get().mmkv as MMKV
        store.encode("upgrade_info", TopGoApplication.getGson().toJson(update))
    }
}
