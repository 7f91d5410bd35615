/*
 * One callback class serves the MFA login screen and picks its behaviour by caseIndex: loaded user
 * info, tenant password config, the result of sending a verify code, the result of checking it,
 * and errors. Each case casts p1 to the type it expects, so an instance must only receive values
 * from its matching source. A successful verification asks the view model for user info or tenant
 * config. Those results come back through case 0 or case 1, which either hand the user to the
 * fragment or navigate to password setting.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import androidx.navigation.NavController
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VerifyCodeResult
import com.bytedance.topgo.fragment.LoginMfaFragment
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.view.DialogUtils
import com.volcengine.corplink.R

class LoginMfaCallback(
    val fragment: LoginMfaFragment,
    val caseIndex: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                val userInfo = p1 as UserInfo?
                SdkUtils.logInfo(
                    "LoginMFA",
                    "mLoginPlatform=" + fragment.loginViewModel().mLoginPlatform + ", loginByPassword = " + fragment.loginByPassword + ", useStartPassword=" + (userInfo?.useStartPassword ?: "null")
                )
                if (userInfo != null) {
                    // The usual user-info path is skipped only when all three hold: the platform
                    // is "feilian", the login used a password, and useStartPassword is set. In
                    // that case tenant config is fetched so that case 1 opens password setting.
                    if (!"feilian".equals(fragment.loginViewModel().mLoginPlatform) || !fragment.loginByPassword || !userInfo.useStartPassword) {
                        fragment.onUserInfoLoaded(userInfo)
                    } else {
                        fragment.loginViewModel().getTenantConfig()
                    }
                }
            }
            1 -> {
                // This is a non-null cast, so a null value throws here.
                val tenantConfig = p1 as TenantConfigBean
                val bundle = Bundle()
                bundle.putBoolean("forget_password", fragment.forgetPassword)
                bundle.putSerializable("pwd_rule", tenantConfig)
                val userInfo = fragment.loginViewModel().userInfo.value as UserInfo?
                if (userInfo != null) {
                    // force_password_change is added only when user info is already loaded.
                    bundle.putBoolean("force_password_change", userInfo.forcePasswordChange)
                }
                val navController: NavController? = fragment.mNavController
                // Navigation is skipped when the fragment has no NavController.
                navController?.navigate(R.id.action_mfaFragment_to_passwordSetFragment, bundle)
            }
            2 -> {
                val result = p1 as VerifyCodeResult?
                if (result != null) {
                    // verifyType is stored for the error case, which checks it for "otp".
                    fragment.verifyType = result.result
                    if (result.result == "mobile") {
                        fragment.mBinding.tvMfaTip.text = fragment.getString(R.string.login_mfa_mobile_msg, result.mobile ?: "")
                        // Mobile and email both set the countdown to 60000 ms (60 s); any other
                        // type clears the tip and leaves the countdown unchanged.
                        fragment.mCountdownMillis = 60000L
                    } else if (result.result == "email") {
                        fragment.mBinding.tvMfaTip.text = fragment.getString(R.string.login_mfa_email_msg, result.email ?: "")
                        fragment.mCountdownMillis = 60000L
                    } else {
                        fragment.mBinding.tvMfaTip.text = ""
                    }
                }
            }
            3 -> {
                val result = p1 as VerifyCodeResult?
                fragment.mBinding.loginButton.stopLoading()
                if (result != null) {
                    try {
                        // Results other than "success" do nothing further, and any exception
                        // thrown inside this block is swallowed.
                        if ("success".equals(result.result)) {
                            if (!TextUtils.isEmpty(result.url)) {
                                // The url is stored under "otp" only when it is non-empty.
                                AppConfig.getInstance().putString("otp", result.url)
                            }
                            if (fragment.forgetPassword) {
                                fragment.loginViewModel().getTenantConfig()
                            } else {
                                fragment.loginViewModel().getUserInfo()
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            else -> {
                // Every caseIndex outside 0 to 3 lands here, so p1 must be a Throwable.
                val ex = p1 as Throwable
                fragment.mBinding.loginButton.stopLoading()
                // The counter only increments when the earlier conditions hold. Starting from 0,
                // the first OTP 1005 error raises it to 1 and goes to handleNetworkError, and the
                // second raises it to 2 and shows the dialog.
                if (ex is ActionError && 1005 == ex.errorCode && "otp".equals(fragment.verifyType) && ++fragment.otpErrorCount >= 2) {
                    DialogUtils.showDialog(fragment.activity, fragment.getString(R.string.login_otp_error_tips), 2, null, fragment.getString(R.string.alert_btn), null, true, false, DialogCallback(14), null)
                } else {
                    fragment.loginViewModel().handleNetworkError(ex)
                }
            }
        }
    }
}
