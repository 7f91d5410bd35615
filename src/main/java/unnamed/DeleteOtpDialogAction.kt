/*
 * Positive-button actions of two home-screen dialogs, chosen by kind: 2 applies for device access
 * (opens the ticket's application page, as its notice entry does), 3 deletes an OTP account the
 * user confirmed: its row in the OTP store, its URL in the custom OTP preference, then the card
 * is read again.
 */
package unnamed

import android.content.DialogInterface
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.fragment.HomeFragment

class DeleteOtpDialogAction(private val kind: Int, private val first: Any?, private val second: Any?) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            2 -> {
                val bean = first as DeviceTicketSettingBean
                val fragment = second as HomeFragment
                val activity = fragment.activity
                if (activity != null && !bean.h5Link.isNullOrEmpty()) {
                    DeepLinkRouter.openLink(activity, bean.h5Link)
                }
            }
            else -> {
                val fragment = first as HomeFragment
                val account = second as OTPBean
                OtpDbHelper.getInstance().deleteOtp(account.id)
                if (account.type == OtpDbHelper.TYPE_CUSTOM) {
                    (fragment.vpnSecurityStoreLazy.value as OtpConfigStore).removeOtpUrl(account.url)
                }
                fragment.refreshOtpLayout()
            }
        }
    }
}
