/*
 * Routes the results of the login screen's asynchronous calls back into the first account
 * fragment, with one branch per caseIndex fixed at construction. Each branch casts the untyped
 * result to the type its producer delivers, then passes it to a fragment method, navigates within
 * the navigation graph, or starts another activity. Lookup results pick the next screen from an
 * auth-method list. V2 login results pick an action: MFA, password reset, RADIUS challenge, link
 * or web view. The casts assume caseIndex matches the producer, so a mismatch throws
 * ClassCastException.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.activity.LoginError404Activity
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.LookUpBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoGroupBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.fragment.LoginAccountFirstFragment
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.activity.LoginV2RadiusChallengeActivity
import com.bytedance.topgo.loginv2.activity.LoginV2ResetPwdActivity
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.utils.http.HttpHeaderInterceptor
import com.volcengine.corplink.R

/**
 * One class serves as several distinct callbacks, so each instance's caseIndex must match the type
 * its source emits.
 */
class LoginAccountCallback(val fragment: LoginAccountFirstFragment, val caseIndex: Int) :
    Function1<Any?, Unit?> {

    /**
     * Every branch falls through to the final return Unit, except case 11, which returns its own
     * when-expression.
     */
    override operator fun invoke(ret: Any?): Unit? {
        when (caseIndex) {
            0 -> {
                // A null lookup result still hides the loader and sets needMfa to false, but it
                // does not navigate anywhere.
                val lookUpBean = ret as LookUpBean?
                val tag = fragment.logTag
                val binding = fragment.mBinding
                // The loader is hidden before the try, so it stays hidden even when routing throws
                // and the exception is swallowed.
                binding.loadingView.hide()
                try {
                    // needMfa is true only when a lookup result exists and its mfa flag is set.
                    fragment.loginViewModel().needMfa = lookUpBean != null && lookUpBean.mfa
                    if (lookUpBean != null) {
                        SdkUtils.bracketTag(tag)
                        // This guards the auth[0] read below: an empty method list shows a
                        // configuration-error toast and ends routing.
                        if (lookUpBean.auth.isEmptyList()) {
                            fragment.getString(R.string.login_get_config_error).showToast()
                            return Unit
                        }
                        // Only the first auth method picks the screen, but the whole list is
                        // forwarded under the "auth" key.
                        val type = lookUpBean.auth[0]
                        SdkUtils.bracketTag(tag)
                        // A stored quick-login order overrides auth[0]. For example, auth = [otp,
                        // password] with a quick-login auth of "ldap" opens the password screen,
                        // not MFA.
                        val next = fragment.loginViewModel().mQuickLoginAuthOrder
                        val nameTag = "auth"
                        when {
                            "ldap" == next?.auth -> {
                                val args = Bundle()
                                args.putStringArrayList(nameTag, ArrayList(lookUpBean.auth))
                                fragment.findNavController().navigate(
                                    R.id.action_firstAccountFragment_to_passwordFragment, args
                                )
                            }

                            "radius" == next?.auth -> {
                                val args = Bundle()
                                args.putStringArrayList(nameTag, ArrayList(lookUpBean.auth))
                                fragment.findNavController().navigate(
                                    R.id.action_firstAccountFragment_to_password4RadiusFragment,
                                    args
                                )
                            }

                            // If the first method matches none of the names below, nothing happens
                            // and the user stays on this screen.
                            type != null -> {
                                when (type) {
                                    "otp" -> {
                                        val args = Bundle()
                                        args.putString("mfa", "otp")
                                        args.putStringArrayList(nameTag, ArrayList(lookUpBean.auth))
                                        fragment.findNavController().navigate(
                                            R.id.action_firstAccountFragment_to_mfaFragment, args
                                        )
                                    }

                                    "mobile" -> {
                                        val args = Bundle()
                                        args.putString("mfa", "mobile")
                                        args.putStringArrayList(nameTag, ArrayList(lookUpBean.auth))
                                        fragment.findNavController().navigate(
                                            R.id.action_firstAccountFragment_to_mfaFragment, args
                                        )
                                    }

                                    "password" -> {
                                        // A plain "password" method reaches the same destination
                                        // as the ldap quick-login case.
                                        val args = Bundle()
                                        args.putStringArrayList(nameTag, ArrayList(lookUpBean.auth))
                                        fragment.findNavController().navigate(
                                            R.id.action_firstAccountFragment_to_passwordFragment, args
                                        )
                                    }

                                    "email" -> {
                                        val args = Bundle()
                                        args.putString("mfa", "email")
                                        args.putStringArrayList(nameTag, ArrayList(lookUpBean.auth))
                                        fragment.findNavController().navigate(
                                            R.id.action_firstAccountFragment_to_mfaFragment, args
                                        )
                                    }

                                    "init_password" -> {
                                        val args = Bundle()
                                        args.putStringArrayList(nameTag, ArrayList(lookUpBean.auth))
                                        fragment.findNavController().navigate(
                                            R.id.action_firstAccountFragment_to_loginInitPwdFragment, args
                                        )
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Routing failures are ignored
                }
            }

            1 -> {
                // The agreement result is forwarded as is, null included.
                fragment.showAgreement(ret as AgreementBean?)
            }

            2 -> {
                // The list cast is unchecked, so element types are not verified at this point.
                fragment.showThirdPartyLoginInfos(ret as List<ThirdPartyLoginInfoBean>?)
            }

            3 -> {
                // A null group result does nothing; otherwise the code verifier and auth info are
                // handed over together.
                val groupBean = ret as ThirdPartyLoginInfoGroupBean?
                groupBean?.let {
                    fragment.showThirdPartyAuth(
                        it.currentCodeVerifier, it.authInfo
                    )
                }
            }

            4 -> {
                (ret as BaseResponse<LoginResult>?)?.let { response ->
                    // Code 0 means success. A non-empty url is stored under "otp" before user info
                    // is requested; an empty url leaves the stored value untouched.
                    if (response.code == 0) {
                        if (!TextUtils.isEmpty(response.data.url)) {
                            AppConfig.getInstance().putString("otp", response.data.url)
                        }
                        fragment.loginViewModel().getUserInfo()
                    } else {
                        // On failure, the progress dialog is closed and the error-tips screen
                        // receives both the server message and the code.
                        fragment.hideProgressDialog()
                        val args = Bundle().apply {
                            putString("message", response.message)
                            putInt("code", response.code)
                        }
                        fragment.findNavController().navigate(
                            R.id.action_firstAccountFragment_to_loginErrorTipsFragment, args
                        )
                    }
                }
            }

            5 -> {
                // This branch handles the v2 verify response, where the server's next action, not
                // a method list, decides the next screen.
                val response = ret as BaseResponse<LoginV2Result>?
                response?.let { response ->
                    if (response.code == 0) {
                        // With code 0 but null data, nothing happens.
                        response.data?.let { codeResult ->
                            SdkUtils.logInfo(
                                "LoginBaseAccountFragment",
                                "performVerifyResult account=, codeResult=$codeResult"
                            )
                            // The code acts only when the result is "success" and a next step is
                            // present; an unknown action name matches no branch and is ignored.
                            if ("success" == codeResult.getResult()) {
                                val next = codeResult.getNext()
                                if (next != null) {
                                    when (next.getAction()) {
                                        "2FA" -> {
                                            // excludeNotSupportAuth runs before the emptiness
                                            // check, so the check sees the list as that call
                                            // leaves it.
                                            next.excludeNotSupportAuth()
                                            if (!next.authList.isNullOrEmpty()) {
                                                next.authList?.let { authList ->
                                                    fragment.activity?.let { activity ->
                                                        val email = next.email
                                                        val mobile = next.mobile
                                                        val passkeyUid = next.passkeyUid
                                                        // The optional extras below are added only when
                                                        // non-null, so the MFA screen can tell an absent
                                                        // value from a set one.
                                                        val intent = Intent(activity, LoginV2MfaActivity::class.java)
                                                        intent.putExtra("auth", authList)
                                                        intent.putExtra("mfa_account", "")
                                                        if (email != null) {
                                                            intent.putExtra("mfa_email", email)
                                                        }
                                                        if (mobile != null) {
                                                            intent.putExtra("mfa_mobile", mobile)
                                                        }
                                                        if (passkeyUid != null) {
                                                            intent.putExtra("mfa_passkey_uid", passkeyUid)
                                                        }
                                                        activity.startActivity(intent)
                                                    }
                                                }
                                            }
                                        }

                                        "ChangeInitPassword" -> {
                                            fragment.activity?.let { activity ->
                                                val passwordRule = next.passwordRule
                                                // The skip flag is inverted into
                                                // force_password_change: canSkip = false forces the
                                                // change.
                                                val canSkip = next.canSkip
                                                val intent = Intent(activity, LoginV2ResetPwdActivity::class.java)
                                                // This branch and ForgetPassword differ only in this
                                                // flag, which marks whether the reset started from a
                                                // forgotten password.
                                                intent.putExtra("forget_password", false)
                                                if (passwordRule != null) {
                                                    intent.putExtra("pwd_rule", passwordRule)
                                                }
                                                intent.putExtra("force_password_change", !canSkip)
                                                activity.startActivity(intent)
                                            }
                                        }

                                        "ForgetPassword" -> {
                                            fragment.activity?.let { activity ->
                                                val passwordRule = next.passwordRule
                                                val canSkip = next.canSkip
                                                val intent = Intent(activity, LoginV2ResetPwdActivity::class.java)
                                                intent.putExtra("forget_password", true)
                                                if (passwordRule != null) {
                                                    intent.putExtra("pwd_rule", passwordRule)
                                                }
                                                intent.putExtra("force_password_change", !canSkip)
                                                activity.startActivity(intent)
                                            }
                                        }

                                        "RadiusChallenge" -> {
                                            // No extras besides an empty "mfa_account" are passed.
                                            fragment.activity?.let { activity ->
                                                val intent = Intent(activity, LoginV2RadiusChallengeActivity::class.java)
                                                intent.putExtra("mfa_account", "")
                                                activity.startActivity(intent)
                                            }
                                        }

                                        "GoToLink" -> {
                                            // A "LoginPage" link restarts the login activity,
                                            // shows the success toast and finishes the current
                                            // activity. Any other link value fetches user info
                                            // instead.
                                            if ("LoginPage" == next.getLink()) {
                                                fragment.activity?.let { currentActivity ->
                                                    DeepLinkRouter.startLoginActivity(currentActivity, false)
                                                    R.string.login_v2_change_pwd_success_tips.showToast()
                                                    currentActivity.finish()
                                                }
                                            } else {
                                                // This reads the view model through the lazy
                                                // holder's value, which gives the same result as
                                                // loginViewModel() elsewhere.
                                                fragment.loginViewModelLazy.value.getUserInfo()
                                            }
                                        }

                                        "OpenWebview" -> {
                                            try {
                                                // The language is appended as a lang query
                                                // parameter, and existing query parameters are kept.
                                                // Parse or build errors are logged rather than
                                                // thrown.
                                                if (!TextUtils.isEmpty(next.getLink())) {
                                                    val link = Uri.parse(next.getLink()).buildUpon()
                                                        .appendQueryParameter(
                                                            "lang", HttpHeaderInterceptor.getLanguage()
                                                        ).build().toString()
                                                    // Without an attached activity the link is dropped.
                                                    fragment.activity?.let { activity ->
                                                        DeepLinkRouter.openLink(activity, link)
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                SdkUtils.logError(
                                                    "LoginBaseAccountFragment",
                                                    "performVerifyResult ACTION_OPEN_WEBVIEW error: ", e
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-zero code is wrapped with its action and logout reason, so the
                        // view model's error handling decides what happens next.
                        fragment.hideProgressDialog()
                        val actionError = ActionError(
                            response.code,
                            response.message,
                            response.action,
                            response.logoutReason
                        )
                        fragment.loginViewModel().handleNetworkError(actionError)
                    }
                }
            }

            6 -> {
                val userInfo = ret as UserInfo?
                // The log is written before the user info, possibly null, is handed to
                // handleUserInfo.
                SdkUtils.logInfo(
                    fragment.logTag,
                    "mLoginPlatform=" + fragment.loginViewModel().mLoginPlatform + ", useStartPassword=" + userInfo?.useStartPassword
                )
                fragment.handleUserInfo(userInfo)
            }

            7 -> {
                val token = ret as String?
                SdkUtils.bracketTag(fragment.logTag)
                // The progress dialog opens before the token check starts;
                // LoginFirstHideProgressAction with index 2 is passed as the check's callback.
                fragment.showProgressDialog()
                fragment.thirdPartyViewModel().checkThirdToken(
                        token!!, LoginFirstHideProgressAction(fragment, 2)::invoke
                    )
            }

            8 -> {
                fragment.showLoginSetting(ret as LoginSettingBean?)
            }

            9 -> {
                val shouldShow = ret as Boolean?
                // Only an explicit true opens the error activity; false or null leaves the screen
                // unchanged.
                if (shouldShow == true) {
                    fragment.activity?.let { activity ->
                        val intent = Intent(activity, LoginError404Activity::class.java)
                        activity.startActivity(intent)
                        // The current activity is finished right after the start, so Back does not
                        // return to it.
                        activity.finish()
                    }
                }
            }

            10 -> {
                val loginInfos = ret as List<ThirdPartyLoginInfoBean>?
                // The dialog is closed first, so the platform error and the third-party page both
                // appear without it.
                fragment.hideProgressDialog()
                when {
                    // Without a login platform the error is shown and the received list is
                    // ignored.
                    !fragment.hasLoginPlatform() -> {
                        fragment.showLoginPlatformError()
                    }

                    else -> {
                        val platform = fragment.loginViewModel().mLoginPlatform
                        SdkUtils.logInfo(
                            fragment.logTag, "mViewModel.mLoginPlatform = $platform"
                        )
                        // Each entry is matched by aliasKey, falling back to alias when aliasKey
                        // is null. The first match wins, and no match or a null loginUrl does
                        // nothing. A missing fullTitle becomes an empty string.
                        loginInfos?.find {
                                (it.aliasKey ?: it.alias) == fragment.loginViewModel().mLoginPlatform
                            }?.let { loginPlatform ->
                                loginPlatform.loginUrl?.let { loginUrl ->
                                    fragment.openThirdPartyLogin(
                                        loginUrl, loginPlatform.fullTitle ?: ""
                                    )
                                }
                            }
                    }
                }
            }

            11 -> {
                fragment.hideProgressDialog()
                // This case ignores ret and reads view-model state instead. larkTokenInfo2 is
                // preferred, with its own verifier; otherwise thirdLoginInfo is used with the view
                // model's currentCodeVerifier.
                val loginInfoGroupBean = fragment.thirdPartyViewModel().larkTokenInfo2.value
                // Yields null when no third-party login info is available
                return when {
                    loginInfoGroupBean != null -> {
                        fragment.showThirdPartyAuth(
                            loginInfoGroupBean.currentCodeVerifier, loginInfoGroupBean.authInfo
                        )
                        Unit
                    }

                    else -> {
                        fragment.thirdPartyViewModel().thirdLoginInfo.value?.let {
                                loginInfos ->
                            fragment.showThirdPartyAuth(
                                fragment.thirdPartyViewModel().currentCodeVerifier, loginInfos
                            )
                        }
                    }
                }
            }

            12 -> {
                // Index 12 clears the third-party list by passing null.
                fragment.showThirdPartyLoginInfos(null)
            }

            else -> {
                // Any other index resets the agreement display with null.
                fragment.showAgreement(null)
            }
        }
        // This is the shared exit for every branch except 11 and the early return when the auth
        // list is empty.
        return Unit
    }
}
