/*
 * Answers to the e-mail code check of the forgotten-password reset: kind 0 the next step (the
 * password reset page), any other kind a failure; the button stops either way.
 */
package unnamed

import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaEmailFragment
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton

class ForgetPwdEmailCallback(private val fragment: LoginV2ForgetPwdMfaEmailFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        (fragment.mBinding.thirdView as LoadingButton).stopLoading()
        if (kind == 0) {
            fragment.handleLoginResult((fragment.mBinding.firstView as ClearIconEditText).text?.toString(), value as LoginV2Result?)
        }
    }
}
