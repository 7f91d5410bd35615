/*
 * Taps on the initial-password page, kind naming the control: 0 back, 1 sign in with the typed
 * initial password, 2 help (who gives the initial password), 3 and 4 the account's other two
 * methods (their second-factor page).
 */
package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.fragment.LoginInitPwdFragment
import com.bytedance.topgo.view.DialogUtils
import com.volcengine.corplink.R

class ButtonClickListener(private val fragment: LoginInitPwdFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val model = fragment.getInitPwdViewModel()
        when (kind) {
            0 -> fragment.findNavController().popBackStack()
            1 -> {
                val password = fragment.mBinding.etPassword.text
                if (password.isEmpty()) {
                    ToastUtils.show(R.string.login_password_input_hint)
                    return
                }
                fragment.mBinding.loginBtnNext.startLoading()
                model.login(model.account, password)
            }
            2 -> DialogUtils.showDialog(
                fragment.activity,
                fragment.getString(R.string.login_init_pwd_help, model.loginSetting?.admin?.name ?: ""),
                null,
                null,
            )
            3 -> fragment.navigateToMfa(fragment.firstAuthType ?: "")
            else -> fragment.navigateToMfa(fragment.secondAuthType ?: "")
        }
    }
}
