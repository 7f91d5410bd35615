/*
 * Handles a callback on the forgot-password phone MFA screen. Kind 0 sends a forget_password code
 * to the entered full phone number, and any other kind opens the country-code picker for a result
 * with request code 1002. The fragment supplies the phone input, the view model and the host
 * activity.
 */
package unnamed

import android.content.Intent
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaMobileFragment
import com.bytedance.topgo.view.PhoneInputLayout
import com.volcengine.corplink.R

class ForgetPwdMfaClickAction(
    val fragment: LoginV2ForgetPwdMfaMobileFragment,
    val kind: Int
) : ValueCallback<String?> {
    override fun onResult(t: String?) {
        if (kind != 0) {
            fragment.startActivityForResult(Intent(fragment.activity, LoginV2CountryCodeActivity::class.java), 1002)
            return
        }
        val fullPhone = (fragment.binding.phoneInput as PhoneInputLayout).getAllPhone()
        // An empty or missing number only shows the input hint toast, and no code is requested.
        if (fullPhone == null || fullPhone.isEmpty()) {
            ToastUtils.show(R.string.login_v2_phone_input_hint)
        } else {
            val loginViewModel = fragment.viewModelLazy.value
            loginViewModel.sendCode("forget_password", "mobile", "mobile", fullPhone)
        }
    }
}
