/*
 * Answers for the initial-password page, kind naming which: 0 the sign-in with the initial
 * password (then the user's details, or the second factor the server asks for), 1 the user's
 * details (a user still on the initial password sets a password first: the company's password
 * rules are fetched), 2 those rules (the set-password page opens, forced when the server says
 * so).
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.fragment.LoginInitPwdFragment
import com.volcengine.corplink.R

class LoginObserver(private val fragment: LoginInitPwdFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val model = fragment.getInitPwdViewModel()
        when (kind) {
            0 -> {
                fragment.mBinding.loginBtnNext.stopLoading()
                val result = value as LoginResult? ?: return
                if ("success" == result.loginResult) {
                    if (!TextUtils.isEmpty(result.url)) {
                        AppConfig.putString("otp", result.url)
                    }
                    model.getUserInfo()
                } else if (!result.auth.isNullOrEmpty()) {
                    fragment.navigateToMfa(result.auth[0])
                }
            }
            1 -> {
                val userInfo = value as UserInfo? ?: return
                if (userInfo.useStartPassword) {
                    model.getTenantConfig()
                } else {
                    fragment.signInWithUserInfo(userInfo)
                }
            }
            else -> {
                val config = value as TenantConfigBean? ?: return
                val args = Bundle()
                args.putBoolean("forget_password", false)
                args.putSerializable("pwd_rule", config)
                (model.userInfo.value as UserInfo?)?.let { args.putBoolean("force_password_change", it.forcePasswordChange) }
                fragment.findNavController().navigate(R.id.action_loginInitPwdFragment_to_passwordSetFragment, args)
            }
        }
    }
}
