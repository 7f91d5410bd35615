/*
 * Base of the screens of the second sign-in version (sign-in, second factor, password reset,
 * RADIUS challenge). They share the activity's LoginV2ViewModel with their pages and act the same
 * way on the step a sign-in answer names (handleLoginResult): the second factor, a password
 * change (initial or forgotten), the RADIUS challenge, a link or web page, or done (the user's
 * details are fetched; with them the agreements are signed, the user is kept and the home screen
 * opens: performUserInfo, MultiCallback 7).
 */
package com.bytedance.topgo.loginv2.activity

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.utils.http.HttpHeaderInterceptor
import com.bytedance.topgo.viewmodel.AgreementViewmodel
import com.volcengine.corplink.R
import unnamed.BaseViewModel
import unnamed.DeepLinkRouter
import unnamed.MultiCallback
import unnamed.SdkUtils
import unnamed.ToastUtils

open class LoginV2BaseActivity : BaseActivity() {
    open val logTag = "LoginV2BaseActivity"

    @get:JvmName("viewModelDelegate")
    private val viewModel: LoginV2ViewModel by viewModels()
    val mAgreementViewmodel: AgreementViewmodel by viewModels()

    fun getViewModel(): LoginV2ViewModel = viewModel

    override fun initViewModel(): BaseViewModel {
        viewModel.userInfo.observe(this) { performUserInfo(it) }
        return viewModel
    }

    /** Signed in: the agreements are signed, then the user is kept and the home screen opens. */
    open fun performUserInfo(userInfo: UserInfo?) {
        hideLoadingDialog()
        if (userInfo == null) return
        mAgreementViewmodel.signWithCallback(MultiCallback(7, this, userInfo))
    }

    /** Acts on the step that follows a sign-in step of [account]. */
    open fun handleLoginResult(account: String?, result: LoginV2Result?) {
        SdkUtils.logInfo(logTag, "handleLoginResult account=$account, result=$result")
        if (result == null || "success" != result.result) return
        val next = result.next ?: return
        when (next.action) {
            "2FA" -> {
                next.excludeNotSupportAuth()
                val authList = next.authList
                if (authList.isNullOrEmpty()) return
                val intent = Intent(this, LoginV2MfaActivity::class.java)
                intent.putExtra("auth", authList)
                intent.putExtra("mfa_account", account ?: "")
                next.email?.let { intent.putExtra("mfa_email", it) }
                next.mobile?.let { intent.putExtra("mfa_mobile", it) }
                next.passkeyUid?.let { intent.putExtra("mfa_passkey_uid", it) }
                startActivity(intent)
            }
            "ChangeInitPassword", "ForgetPassword" -> {
                val intent = Intent(this, LoginV2ResetPwdActivity::class.java)
                intent.putExtra("forget_password", next.action == "ForgetPassword")
                next.passwordRule?.let { intent.putExtra("pwd_rule", it) }
                intent.putExtra("force_password_change", !next.canSkip)
                startActivity(intent)
            }
            "RadiusChallenge" -> {
                val intent = Intent(this, LoginV2RadiusChallengeActivity::class.java)
                intent.putExtra("mfa_account", account ?: "")
                startActivity(intent)
            }
            "GoToLink" -> {
                if ("LoginPage" == next.link) {
                    DeepLinkRouter.startLoginActivity(this, true)
                    ToastUtils.show(R.string.login_v2_change_pwd_success_tips)
                    finish()
                } else {
                    viewModel.getUserInfo()
                }
            }
            "OpenWebview" -> {
                if (!TextUtils.isEmpty(next.link)) {
                    val link = Uri.parse(next.link).buildUpon()
                        .appendQueryParameter("lang", HttpHeaderInterceptor.getLanguage()).build().toString()
                    DeepLinkRouter.openLink(this, link)
                }
            }
        }
    }
}
