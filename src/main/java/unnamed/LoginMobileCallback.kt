/*
 * Handles one of four login-screen events for a mobile-number fragment, chosen by the type fixed
 * at construction. The events are requesting a code, reacting to phone input, opening the
 * country-code picker and refreshing the submit button.
 */
package unnamed

import android.content.Intent
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianMobileFragment
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.PhoneInputLayout
import com.volcengine.corplink.R

class LoginMobileCallback(val fragment: LoginV2FeilianMobileFragment, val type: Int) : ValueCallback<Any?> {
    override fun onResult(t: Any?) {
        when (type) {
            0 -> {
                // get code
                val phone = (fragment.mBinding.phoneInput as PhoneInputLayout).phoneNum
                // A code is requested only for a non-empty number, and the sent number is country
                // code plus phone, so "+86" and "123" become "+86123".
                if (phone.isNullOrEmpty()) {
                    ToastUtils.show(R.string.login_v2_phone_input_hint)
                } else {
                    fragment.viewModel.sendCode(
                        "feilian",
                        "mobile",
                        "mobile",
                        (fragment.mBinding.phoneInput as PhoneInputLayout).countryCode + phone
                    )
                }
            }
            // Here t must be the phone text: a null t makes phone!! throw, and the get-code button is
            // enabled only while the text is non-empty.
            1 -> {
                // phone
                val phone = t as String?
                SdkUtils.logDebug(fragment.TAG, "input phone=" + phone)
                (fragment.mBinding.codeInput as CodeInputLayout).setGetCodeEnabled(phone!!.isNotEmpty())
            }
            // Request code 1002 identifies this picker's result when it comes back to the
            // fragment.
            2 -> {
                // click country code
                fragment.startActivityForResult(
                    Intent(
                        fragment.activity,
                        LoginV2CountryCodeActivity::class.java
                    ), 1002
                )
            }
            else -> {
                fragment.updateSubmitState()
            }
        }
    }
}
