/*
 * One click listener serves two actions, chosen by kind. Kind 0 asks the hosting LoginV2Activity
 * for access and starts the LDAP flow only when that call returns true. Any other kind reads the
 * forgot-password settings and either opens the LDAP link or shows the hint in a dialog.
 */
package unnamed

import android.text.TextUtils
import android.view.View
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.fragment.LoginV2LdapFragment
import com.bytedance.topgo.view.DialogUtils

class LdapForgotPasswordListener(
    val fragment: LoginV2LdapFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 0) {
            // If the activity is not a LoginV2Activity, the safe cast gives null, the comparison
            // with true fails and nothing starts.
            if ((fragment.activity as? LoginV2Activity)?.ensureReady(DispatchConsumer(fragment, 14)) == true) {
                fragment.startLdapFlow()
            }
        } else {
            // Missing login settings or forgot-password config make the click do nothing.
            val config = fragment.viewModel.mLoginSettingData.value ?: return
            val forgetPassword = config.forgetPassword ?: return
            // Only "link" and "tips" act, and each one skips an empty link or hint. Other types
            // are ignored.
            when (forgetPassword.type) {
                "link" -> {
                    if (!TextUtils.isEmpty(forgetPassword.ldapLink)) {
                        fragment.activity?.let { activity ->
                            DeepLinkRouter.openLink(activity, forgetPassword.ldapLink)
                        }
                    }
                }
                "tips" -> {
                    if (!TextUtils.isEmpty(forgetPassword.hint)) {
                        DialogUtils.showDialog(fragment.activity, forgetPassword.hint, null, null)
                    }
                }
            }
        }
    }
}
