/*
 * Dispatches a click to one of many screens, and kind selects both the target's type and the
 * action. The target is cast on every click, so a kind paired with the wrong target throws
 * ClassCastException. The actions are back or close navigation, forwarding the click to a handler
 * the target exposes, and submitting login or verification forms after checking their inputs. Form
 * cases read views from the fragment's binding and show a toast when input is missing. When input
 * is present, they start the submit button's loading state and pass a callback that receives the
 * result. Login-fragment cases first ask the hosting login activity to be ready, and act only when
 * it agrees.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.findNavController

import com.bytedance.topgo.activity.DiagnoseEntryActivity
import com.bytedance.topgo.activity.GuestWifiPasswordActivity
import com.bytedance.topgo.activity.LoginError404Activity
import com.bytedance.topgo.activity.LoginScanResultActivity
import com.bytedance.topgo.activity.LoginScanVerifyResultActivity
import com.bytedance.topgo.activity.ScannerNativeActivity
import com.bytedance.topgo.activity.adapter.HomeAppGroupAdapter
import com.bytedance.topgo.activity.adapter.HomeFeatAdapter
import com.bytedance.topgo.activity.adapter.HomeOtpAdapter
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.debug.DebugActivity
import com.bytedance.topgo.fragment.AccountLogFragment
import com.bytedance.topgo.fragment.HomeAppListFragment
import com.bytedance.topgo.fragment.HomeAppSearchFragment
import com.bytedance.topgo.fragment.LoginErrorTipsFragment
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2ForgetPwdMfaActivity
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ForgetPwdMfaMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaEmailFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaMobileFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaPasskeyFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2MfaPasswordFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2RadiusFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ScanPCFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ThirdFragment
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.bytedance.topgo.view.PhoneInputLayout
import com.volcengine.corplink.R

class ClickHandler3(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                (target as AccountLogFragment).navController.popBackStack()
                return
            }
            1 -> {
                val activity = (target as BaseActivity)
                // The default back press runs only when onToolbarBackBtnClicked returns false;
                // true means the activity has handled the click itself.
                if (!activity.onToolbarBackBtnClicked()) {
                    activity.onBackPressed()
                }
                return
            }
            2 -> {
                val layout = (target as CodeInputLayout)
                // Passes the layout's current value to its registered callback; with no callback
                // set, the click does nothing.
                val callback = layout.callback
                if (callback != null) {
                    callback.onResult(layout.value)
                    return
                }
                return
            }
            3 -> {
                ((target as MfaDialogBinding).codeInput as EditText).text?.clear()
                return
            }
            4 -> {
                // Asks for confirmation first: cancel only dismisses the dialog, and only OK runs
                // the dialog listener built with kind 1 on the debug activity.
                val title =
                    AlertDialog.Builder(target as DebugActivity).setTitle(R.string.debug_delete_key)
                        .setMessage(R.string.debug_delete_key_notice)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(
                            android.R.string.ok,
                            DialogClickListener3(target as DebugActivity, 1)
                        )
                title.show()
                return
            }
            5 -> {
                // This case and cases 6, 7, 10, 11, 13, 15 and 16 pass the click and its view to
                // static handlers on the owning class.
                DiagnoseEntryActivity.onDiagnoseClick(target as DiagnoseEntryActivity, view)
                return
            }
            6 -> {
                GuestWifiPasswordActivity.onGuestPasswordClick(target as GuestWifiPasswordActivity, view)
                return
            }
            7 -> {
                HomeAppGroupAdapter.onSearchClick(
                    target as HomeAppGroupAdapter,
                    view
                )
                return
            }
            8 -> {
                val activity = (target as HomeAppListFragment).activity
                // activity is null while the fragment is detached, and in that case the click is
                // ignored.
                if (activity != null) {
                    activity.onBackPressed()
                    return
                }
                return
            }
            9 -> {
                (target as HomeAppSearchFragment).findNavController().popBackStack()
                return
            }
            10 -> {
                HomeFeatAdapter.HomeFeatViewHolder.handleClick(
                    target as HomeFeatAdapter.HomeFeatViewHolder,
                    view
                )
                return
            }
            11 -> {
                HomeOtpAdapter.HomeOtpViewHolder.handleClick(
                    target as HomeOtpAdapter.HomeOtpViewHolder,
                    view
                )
                return
            }
            12 -> {
                val clickListener = (target as LoadingButton).clickListener
                // Re-dispatches the click to the listener stored on the button; a button without
                // one ignores clicks.
                if (clickListener != null) {
                    clickListener.onClick(view)
                    return
                }
                return
            }
            13 -> {
                LoginError404Activity.onRefreshClick(target as LoginError404Activity, view)
                return
            }
            14 -> {
                (target as LoginErrorTipsFragment).findNavController().popBackStack()
                return
            }
            15 -> {
                LoginScanResultActivity.onBackClick(target as LoginScanResultActivity, view)
                return
            }
            16 -> {
                LoginScanVerifyResultActivity.onCloseClick(target as LoginScanVerifyResultActivity, view)
                return
            }
            17 -> {
                val fragment = (target as LoginV2FeilianEmailFragment)
                val activity = fragment.activity
                // Submission runs only when the host is a login activity and ensureReady, given a
                // callback with kind 1, returns true; otherwise the click ends here with no
                // action.
                if (activity is LoginV2Activity) {
                    if (activity.ensureReady(EmailCodeSender(fragment, 1))) {
                        fragment.onSubmit()
                        return
                    }
                    return
                }
                return
            }
            18 -> {
                val fragment = (target as LoginV2FeilianMobileFragment)
                val activity = fragment.activity
                if (activity is LoginV2Activity) {
                    // This is the same readiness gate as the email case, using a mobile callback
                    // with kind 3.
                    if (activity.ensureReady(LoginMobileCallback(fragment, 3))) {
                        fragment.onSubmit()
                        return
                    }
                    return
                }
                return
            }
            19 -> {
                (target as LoginV2ForgetPwdMfaActivity).onBackPressed()
                return
            }
            20 -> {
                val fragment = (target as LoginV2ForgetPwdMfaEmailFragment)
                val code = (fragment.mBinding.secondView as CodeInputLayout).code
                // The code is checked before the email, so an empty code shows the generic input
                // hint even when the email is empty too.
                if (code != null && code.length > 0) {
                    val email = (fragment.mBinding.firstView as ClearIconEditText).text.toString()
                    if (email.length == 0) {
                        // An empty email shows the fragment's own error text instead of a string
                        // resource, and no request is sent.
                        ToastUtils.show(0, fragment.emailError)
                        return
                    } else {
                        (fragment.mBinding.thirdView as LoadingButton).startLoading()
                        // The first three arguments name the forget-password scene and the email
                        // channel, and the address and code follow them.
                        fragment.loginViewModel.verifyCode(
                            "forget_password",
                            "email",
                            "email",
                            email,
                            code,
                            ForgetPwdEmailCallback(fragment, 2)
                        )
                        return
                    }
                }
                ToastUtils.show(R.string.login_mfa_input_hint)
                return
            }
            21 -> {
                val fragment = (target as LoginV2ForgetPwdMfaMobileFragment)
                val code = (fragment.mBinding.firstView as CodeInputLayout).code
                if (code != null && code.length > 0) {
                    val phone = (fragment.mBinding.secondView as PhoneInputLayout).getAllPhone()
                    // A null phone number is handled the same way as an empty one.
                    if (phone == null || phone.length == 0) {
                        ToastUtils.show(R.string.login_v2_phone_input_hint)
                        return
                    } else {
                        (fragment.mBinding.thirdView as LoadingButton).startLoading()
                        // This mirrors the email request with the mobile channel and the full
                        // phone number.
                        fragment.loginViewModel.verifyCode(
                            "forget_password",
                            "mobile",
                            "mobile",
                            phone,
                            code,
                            LoginV2MfaCallback(fragment, 2)
                        )
                        return
                    }
                }
                ToastUtils.show(R.string.login_mfa_input_hint)
                return
            }
            22 -> {
                (target as LoginV2MfaActivity).onBackPressed()
                return
            }
            23 -> {
                val fragment = (target as LoginV2MfaEmailFragment)
                val code = (fragment.mBinding.firstView as CodeInputLayout).code
                if (code != null && code.length > 0) {
                    val currentAccount = fragment.viewModel.mCurrentAccount
                    // Without a current account, the code is not sent and no message is shown,
                    // unlike the empty-code case.
                    if (currentAccount != null) {
                        (fragment.mBinding.secondView as LoadingButton).startLoading()
                        fragment.viewModel.verifyMfaCode(
                            "feilian",
                            "email",
                            currentAccount,
                            code,
                            callback = MfaEmailCallback(fragment, 2)
                        )
                        return
                    }
                    return
                }
                ToastUtils.show(R.string.login_mfa_input_hint)
                return
            }
            24 -> {
                val fragment = (target as LoginV2MfaMobileFragment)
                val code = (fragment.mBinding.firstView as CodeInputLayout).code
                if (code != null && code.length > 0) {
                    val currentAccount = fragment.viewModel.mCurrentAccount
                    if (currentAccount != null) {
                        (fragment.mBinding.secondView as LoadingButton).startLoading()
                        fragment.viewModel.verifyMfaCode(
                            "feilian",
                            "mobile",
                            currentAccount,
                            code,
                            callback = MfaMobileCallback(fragment, 2)
                        )
                        return
                    }
                    return
                }
                ToastUtils.show(R.string.login_mfa_input_hint)
                return
            }
            25 -> {
                (target as LoginV2MfaPasskeyFragment).passkeyViewModel.beginVerify()
                return
            }
            26 -> {
                val fragment = (target as LoginV2MfaPasswordFragment)
                val password = (fragment.mBinding.secondView as PasswordEditText).text.toString()
                // An empty password shows the password hint and sends nothing; the account is
                // checked only after this.
                if (password.length > 0) {
                    val loginViewModel = fragment.loginViewModel
                    val currentAccount = loginViewModel.mCurrentAccount
                    if (currentAccount != null) {
                        (fragment.mBinding.firstView as LoadingButton).startLoading()
                        // Passes null in the code position and the password after it, where the
                        // email and mobile cases send only a code.
                        fragment.loginViewModel.verifyMfaCode(
                            "feilian",
                            "password",
                            currentAccount,
                            null,
                            password,
                            MfaPasswordCallback(fragment, 1)
                        )
                        return
                    }
                    return
                }
                ToastUtils.show(R.string.login_password_input_hint)
                return
            }
            27 -> {
                val fragment = (target as LoginV2RadiusFragment)
                val activity = fragment.activity
                if (activity is LoginV2Activity) {
                    // This is the same readiness gate as the other login fragments, using a
                    // general consumer with kind 18.
                    if (activity.ensureReady(DispatchConsumer(fragment, 18))) {
                        fragment.onSubmit()
                        return
                    }
                    return
                }
                return
            }
            28 -> {
                val fragment = (target as LoginV2ScanPCFragment)
                val activity = fragment.activity
                if (activity is LoginV2Activity) {
                    if (activity.ensureReady(DispatchConsumer(fragment, 19))) {
                        // When ready, opens the native scanner with a from_page extra of
                        // login_by_scan_pc instead of submitting a form.
                        val intent = Intent(fragment.activity, ScannerNativeActivity::class.java)
                        intent.putExtra("from_page", "login_by_scan_pc")
                        fragment.startActivity(intent)
                        return
                    }
                    return
                }
                return
            }
            else -> {
                val fragment = (target as LoginV2ThirdFragment)
                val activity = fragment.activity
                if (activity is LoginV2Activity) {
                    // No readiness check is made here; the activity selects the fragment's auth
                    // order, and a null order or a non-login host leaves the click unhandled.
                    val authOrder = fragment.authOrder
                    if (authOrder != null) {
                        activity.selectAuthOrder(authOrder)
                        return
                    }
                    return
                }
                return
            }
        }
    }
}
