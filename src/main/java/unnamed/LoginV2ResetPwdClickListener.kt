/*
 * Handles clicks on the reset-password screen by caseIndex: 0 goes back, 1 validates and submits
 * the new password, and any other index skips the step with a label chosen by forgetPassword.
 */
package unnamed

import android.view.View
import com.bytedance.topgo.loginv2.activity.LoginV2ResetPwdActivity
import com.volcengine.corplink.R

class LoginV2ResetPwdClickListener(
    val activity: LoginV2ResetPwdActivity,
    val caseIndex: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (caseIndex) {
            0 -> activity.onBackPressed()
            1 -> {
                RuntimePermissionsHelper.hideKeyboard(v)
                // checkPassword runs before the comparison, so its own validation happens even
                // when the two fields differ.
                val passwordValid = activity.checkPassword()
                val binding = activity.mBinding
                val password = binding.etPassword.text
                val confirmPassword = binding.etPasswordConfirm.text
                var passwordsMatch = true
                // A mismatch shows the error text and marks the confirm field, and it blocks the
                // request below.
                if (!password.equals(confirmPassword)) {
                    passwordsMatch = false
                    binding.tvPasswordError.visibility = View.VISIBLE
                    binding.tvPasswordError.text = activity.getString(R.string.login_v2_password_not_same)
                    binding.etPasswordConfirm.setPwdBackground(R.drawable.bg_set_password_wrong)
                }
                // The reset is sent only when both checks pass, and the button starts loading
                // first.
                if (passwordValid && passwordsMatch) {
                    binding.btnConfirm.startLoading()
                    val viewModel = activity.loginViewModel()
                    // The mode is "forget_password" in the forgot-password flow and "feilian"
                    // otherwise.
                    viewModel.resetPassword(if (activity.forgetPassword) "forget_password" else "feilian", binding.etPassword.text)
                }
            }
            else -> activity.loginViewModel().skip(if (activity.forgetPassword) "ForgetPassword" else "ChangeInitPassword")
        }
    }
}
