/*
 * When HomeFragment's device-registration dialog closes, the fragment forgets it and the notice
 * strip keeps the registration hint (if the ticket has one), so the user can still reach it.
 */
package unnamed

import android.content.DialogInterface
import android.text.TextUtils
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.fragment.HomeFragment

class DeviceTicketDismissListener(val fragment: HomeFragment, val bean: DeviceTicketSettingBean) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        fragment.deviceTicketDialog = null
        if (!TextUtils.isEmpty(bean.globalHint)) {
            fragment.addDeviceApplyNotify(bean)
        }
    }
}
