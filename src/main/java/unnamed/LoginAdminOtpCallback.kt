/*
 * Handles the asynchronous results of the admin OTP login screen. caseIndex chooses which result
 * an instance handles: 0 the verification result, 1 a failure, 2 loaded user info, and any other
 * index loaded tenant config. All instances act on one LoginAdminOtpFragment through its binding,
 * flags, error counter and view model. Case 0 requests tenant config or user info. The later cases
 * take a UserInfo or a TenantConfigBean and end in handleUserInfo or in navigation to the password
 * page.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VerifyCodeResult
import com.bytedance.topgo.fragment.LoginAdminOtpFragment
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.view.DialogUtils
import com.volcengine.corplink.R

class LoginAdminOtpCallback(val field: LoginAdminOtpFragment, val caseIndex: Int) : (Any?) -> Unit {
    override fun invoke(p0: Any?) {
        when (caseIndex) {
            // result of the OTP verification
            0 -> {
                val verifyCodeResult: VerifyCodeResult? = p0 as VerifyCodeResult?
                val receiver = field
                // Loading stops before the result is inspected, so the button is reset even when
                // the result is null, is not a success, or the try block throws.
                receiver.binding.loadingButton.stopLoading()
                if (verifyCodeResult != null) {
                    try {
                        // Only an exact "success" result continues, and any other value leaves the
                        // screen idle. Exceptions raised while storing or requesting are caught
                        // and dropped.
                        if ("success" == verifyCodeResult.result) {
                            if (!TextUtils.isEmpty(verifyCodeResult.url)) {
                                AppConfig.getInstance()
                                val storeValue = verifyCodeResult.url
                                // A non-empty url is kept in AppConfig under "otp" before the next
                                // request. A null or empty url leaves the stored value untouched.
                                AppConfig.putString("otp", storeValue)
                            }
                            if (receiver.forgetPassword) {
                                receiver.getViewModel().getTenantConfig()
                            } else {
                                receiver.getViewModel().getUserInfo()
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
            // verification failed
            1 -> {
                val throwable = p0 as Throwable
                val receiver = field
                receiver.binding.loadingButton.stopLoading()
                // The counter lives on the fragment and rises on every failure, whatever the error
                // type. Example: a network error (count 1) followed by an ActionError 1005 (count
                // 2) shows the dialog, while a lone first 1005 goes to handleNetworkError.
                val errorCount = ++receiver.otpErrorCount
                if (throwable is ActionError && 1005 == throwable.errorCode && errorCount >= 2) {
                    DialogUtils.showDialog(
                        receiver.activity,
                        receiver.getString(R.string.login_otp_error_tips),
                        2,
                        null,
                        receiver.getString(R.string.alert_btn),
                        null,
                        true,
                        false,
                        DialogClickHandler(12),
                        null
                    )
                } else {
                    receiver.getViewModel().handleNetworkError(throwable)
                }
            }
            // user info loaded
            2 -> {
                val userInfo = p0 as UserInfo?
                if (userInfo != null) {
                    val receiver = field
                    // All three conditions must hold to divert to tenant config. Otherwise the
                    // user info goes straight to handleUserInfo, and a null user info does
                    // nothing.
                    if ("feilian" == receiver.getViewModel().mLoginPlatform && receiver.checkStartPassword && userInfo.useStartPassword) {
                        receiver.getViewModel().getTenantConfig()
                    } else {
                        receiver.handleUserInfo(userInfo)
                    }
                }
            }
            // tenant config loaded: continue to the password setting page
            else -> {
                val tenantConfig = p0 as TenantConfigBean?
                val receiver = field
                val bundle = Bundle()
                bundle.putBoolean("forget_password", receiver.forgetPassword)
                // tenantConfig may be null and is stored as it is.
                bundle.putSerializable("pwd_rule", tenantConfig)
                val userInfo = receiver.getViewModel().userInfo.value as UserInfo?
                if (userInfo != null) {
                    // force_password_change is set only when the view model already holds user
                    // info, and is otherwise absent from the bundle.
                    bundle.putBoolean("force_password_change", userInfo.forcePasswordChange)
                }
                receiver.findNavController()
                    .navigate(R.id.action_adminOtpFragment_to_passwordSetFragment, bundle)
            }
        }
    }
}
