/*
 * Answers to the one-time password check of the second factor: kind 0 the next step (the button stops and
 * the sign-in goes on), any other kind a failure (the button stops; the model showed it).
 */
package unnamed

import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaOTPFragment
import com.bytedance.topgo.view.LoadingButton

class MfaVerifyCallback(private val fragment: LoginV2MfaOTPFragment, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        (fragment.mBinding.loadingButton as LoadingButton).stopLoading()
        if (kind == 0) {
            (fragment.activity as? com.bytedance.topgo.loginv2.activity.LoginV2BaseActivity)
                ?.getViewModel()?.mCurrentAccount.let { fragment.handleLoginResult(it, value as LoginV2Result?) }
        }
    }
}
