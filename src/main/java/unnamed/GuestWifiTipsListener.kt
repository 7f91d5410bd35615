/*
 * The close button of HomeFragment's guest Wi-Fi tips dialog (SwitchClickListener 25 hands it the
 * dialog): closes it, and when the tips were shown instead of a first copy (accountName = the
 * network/account/password text), copies that text now.
 */
package unnamed

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bytedance.topgo.fragment.HomeFragment
import com.volcengine.corplink.R

class GuestWifiTipsListener(val showBindQrCode: Boolean, val accountName: String?, val fragment: HomeFragment) {
    fun handle(dialog: AlertDialog) {
        dialog.dismiss()
        if (showBindQrCode && !accountName.isNullOrEmpty()) {
            ClipboardUtils.copyText(accountName)
            ToastUtils.show(Toast.LENGTH_SHORT, fragment.getString(R.string.guest_wifi_account_pwd_copy_success))
        }
    }
}
