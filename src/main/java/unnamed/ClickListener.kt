/*
 * Clicks of the employee Wi-Fi account page's card: copy the password (kind 0) or the account
 * (kind 1), or show/hide the password.
 */
package unnamed

import android.view.View
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment
import com.volcengine.corplink.R

/** Copies [text]: kind 0 the password, 1 the account. */
class ClickListener(
    private val text: String,
    private val fragment: EmployeeWifiPwdFragment,
    private val kind: Int,
) : View.OnClickListener {
    /** Shows or hides [password]. */
    constructor(fragment: EmployeeWifiPwdFragment, password: String) : this(password, fragment, 2)

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                ClipboardUtils.copyText(text)
                ToastUtils.show(0, fragment.getString(R.string.guest_wifi_password_copy_success))
            }
            1 -> {
                ClipboardUtils.copyText(text)
                ToastUtils.show(0, fragment.getString(R.string.guest_wifi_account_copy_success))
            }
            else -> {
                fragment.passwordHidden = !fragment.passwordHidden
                fragment.updatePasswordView(text)
            }
        }
    }
}
