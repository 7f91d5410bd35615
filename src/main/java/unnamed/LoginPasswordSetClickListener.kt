/*
 * Taps on the set-password page, kind naming the control: 0 back, 1 skip (the user goes on with
 * the current password), 2 set the typed password.
 */
package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.fragment.LoginPasswordSetFragment

class LoginPasswordSetClickListener(private val fragment: LoginPasswordSetFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                if (!fragment.findNavController().popBackStack()) {
                    fragment.activity?.finish()
                }
            }
            1 -> (fragment.viewModel.userInfo.value as UserInfo?)?.let { fragment.signInWithUserInfo(it) }
            else -> {
                fragment.validatePassword()
                if (fragment.mBinding.tvTips.visibility == View.VISIBLE) return
                fragment.mBinding.nextButton.startLoading()
                fragment.viewModel.setPassword(fragment.mBinding.passwordInput.text)
            }
        }
    }
}
