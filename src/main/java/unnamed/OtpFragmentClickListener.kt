/*
 * Handles taps on the MFA OTP login fragment: caseIndex 0 submits the typed code, and any other
 * index opens a help dialog. Submission reads the input view, requires non-empty text and a
 * current account from the view model, and starts the loading button. It then passes the code to
 * verifyMfaCode with an MfaVerifyCallback bound to the same fragment.
 */
package unnamed

import android.view.View
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaOTPFragment
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.DialogUtils
import com.volcengine.corplink.R

class OtpFragmentClickListener(val field: LoginV2MfaOTPFragment, val caseIndex: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (caseIndex) {
            // submit the entered OTP code
            0 -> {
                val receiver = field
                val editText = (receiver.mBinding.inputView as ClearIconEditText)
                val text = editText.getText().toString()
                // Empty input only shows a hint toast. Non-empty input with no current account
                // does nothing, and loading is not started.
                if (text.length > 0) {
                    val mCurrentAccount = receiver.getViewModel().mCurrentAccount
                    if (mCurrentAccount != null) {
                        val binding = receiver.mBinding
                        (binding.loadingButton as LoadingButton).startLoading()
                        receiver.getViewModel().verifyMfaCode(
                            "feilian",
                            "otp",
                            mCurrentAccount,
                            text,
                            callback = MfaVerifyCallback(receiver, 1)
                        )
                    }
                } else {
                    ToastUtils.show(R.string.login_type_otp_hint)
                }
            }
            // show the OTP help dialog
            else -> {
                val receiver = field
                val loginSetting = receiver.getViewModel().mLoginSettingData.value as LoginSettingBean?
                val name = loginSetting?.admin?.name ?: ""
                DialogUtils.showDialog(
                    receiver.activity,
                    receiver.getString(R.string.login_otp_help, receiver.getString(com.umeng.umzid.R.string.app_name), name),
                    2,
                    null,
                    receiver.getString(R.string.alert_btn),
                    null,
                    true,
                    false,
                    DialogClickHandler(19),
                    null
                )
            }
        }
    }
}
