/*
 * Handles results for its MfaFragment, with callbackType choosing how arg is read. Type 0
 * navigates with tenant password rules, and type 1 fills the message text with the contact
 * returned. Type 2 acts on verification success according to the scene, and any other type treats
 * arg as an error. All branches share the fragment's binding, scene, verifyType, view model and
 * otpErrorCount, so these must be set before the callback fires.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.MfaCodeResultBean
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.fragment.MfaFragment
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.view.DialogUtils
import com.volcengine.corplink.R

/** MfaFragment 的回调，按 callbackType 分发，持有 Fragment 引用 */
class MfaFragmentCallback(
    private val fragment: MfaFragment,
    private val callbackType: Int,
) : Function1<Any?, Unit> {

    // 0: 租户配置结果, 1: 验证码发送结果, 2: 校验结果, 其他: 网络错误
    @Override
    override fun invoke(arg: Any?) {
        // The type fixed at construction decides how arg is cast. A mismatched arg in branches 0
        // and 2, or in the error branch, throws.
        when (callbackType) {
            0 -> {
                // Branch 2 leaves the button loading when it requests tenant config in the
                // change_password scene, so the button is stopped here.
                val tenantConfigBean = arg as TenantConfigBean
                fragment.mfaBinding.submitButton.stopLoading()
                AppConfig.getInstance()
                // When the start-password flag is set, the whole config goes as pwd_rule with
                // account_set set to true. Otherwise only the length and rule go to the change
                // screen.
                if (AppConfig.getBoolean("use_start_password")) {
                    val bundle = Bundle()
                    bundle.putBoolean("account_set", true)
                    bundle.putSerializable("pwd_rule", tenantConfigBean)
                    fragment.findNavController()
                        .navigate(R.id.action_mfaFragment_to_setPassword, bundle)
                } else {
                    val bundle = Bundle()
                    bundle.putInt("password_length", tenantConfigBean.getPasswordLength())
                    bundle.putSerializable("password_rule", tenantConfigBean.getPasswordRule())
                    fragment.findNavController()
                        .navigate(R.id.action_mfaFragment_to_pwdChangeFragment, bundle)
                }
            }

            1 -> {
                // A null result clears the message text; otherwise the text depends on verifyType
                // and scene.
                val codeResultBean = arg as MfaCodeResultBean?
                if (codeResultBean != null) {
                    // For a verifyType other than mobile or email, the message text is left as it
                    // was.
                    if ("mobile" == fragment.verifyType) {
                        val mobile = codeResultBean.mobile
                        // A missing mobile number is formatted as an empty string.
                        val mobileText = mobile ?: ""
                        val message: String
                        if ("change_mobile" == fragment.scene) {
                            message = fragment.getString(R.string.account_mfa_change_mobile_msg, mobileText)
                        } else if ("change_password" == fragment.scene) {
                            message = fragment.getString(R.string.account_mfa_msg, mobileText)
                        } else {
                            // Scenes other than change_mobile and change_password show an empty
                            // message.
                            message = ""
                        }
                        fragment.mfaBinding.messageText.text = message
                    } else if ("email" == fragment.verifyType) {
                        val email = codeResultBean.email
                        val emailText = email ?: ""
                        val message: String
                        if ("change_mobile" == fragment.scene) {
                            message = fragment.getString(R.string.account_mfa_change_mobile_email_msg, emailText)
                        } else if ("change_password" == fragment.scene) {
                            message = fragment.getString(R.string.account_mfa_email_msg, emailText)
                        } else {
                            message = ""
                        }
                        fragment.mfaBinding.messageText.text = message
                    }
                } else {
                    fragment.mfaBinding.messageText.text = ""
                }
            }

            2 -> {
                val result = arg as String
                // Anything but the exact string "success" counts as failure and only stops the
                // button. A success in any scene not listed below does nothing.
                if (TextUtils.isEmpty(result) || "success" != result) {
                    fragment.mfaBinding.submitButton.stopLoading()
                } else if ("change_mobile" == fragment.scene) {
                    fragment.mfaBinding.submitButton.stopLoading()
                    fragment.findNavController()
                        .navigate(R.id.action_mfaFragment_to_mobileChangeFragment)
                } else if ("change_password" == fragment.scene) {
                    // The button keeps loading here; the next step waits for the tenant config
                    // result handled in branch 0.
                    fragment.viewModel.getTenantConfig()
                } else if ("register_passkey" == fragment.scene) {
                    SdkUtils.logInfo("MfaFragment", "register passkey success")
                    fragment.findNavController()
                        .navigate(R.id.action_mfa4PasskeyFragment_to_passkeyTips1Fragment)
                }
            }

            else -> {
                val error = arg as Throwable
                fragment.mfaBinding.submitButton.stopLoading()
                // Only an ActionError with code 1005 during otp verification is counted. Every
                // other error goes straight to the view model.
                val actionError = if (error is ActionError) error else null
                if (actionError != null && 1005 == actionError.errorCode && "otp" == fragment.verifyType) {
                    // The count is incremented before the comparison. So 0→1 goes to the view
                    // model, while 1→2 and later counts show the dialog.
                    if (++fragment.otpErrorCount >= 2) {
                        DialogUtils.showDialog(
                            fragment.activity, fragment.getString(R.string.account_otp_verify_err),
                            2, null, fragment.getString(R.string.alert_btn),
                            null, true, false,
                            DialogClickHandler(21), null
                        )
                    } else {
                        fragment.viewModel.handleNetworkError(error)
                    }
                } else {
                    fragment.viewModel.handleNetworkError(error)
                }
            }
        }
    }
}
