/*
 * Hosts a web login page in a WebView and turns its result into the next login step. Intent extras
 * pick the page. A link that is not http is handed to another app. An http page is loaded after
 * the cookie options are applied. When the page redirects to the corplink callback, the query
 * values go to ThirdPartyLoginViewModel. Its authResultV2 result comes back through the observer
 * to performVerifyResult, which opens the next screen or asks LoginV2ViewModel for user info. That
 * user info is saved after the agreement is signed, and then the main page opens.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.base.BaseWebViewWrapperActivity
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.activity.LoginV2RadiusChallengeActivity
import com.bytedance.topgo.loginv2.activity.LoginV2ResetPwdActivity
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.utils.http.HttpHeaderInterceptor
import com.bytedance.topgo.viewmodel.AgreementViewmodel
import com.bytedance.topgo.viewmodel.ThirdPartyLoginViewModel
import com.volcengine.corplink.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseViewModel
import unnamed.DeepLinkRouter
import unnamed.ActivityViewModelFactory
import unnamed.SdkUtils
import unnamed.ToastUtils
import unnamed.AppConfig

class LoginByWebActivity : BaseWebViewWrapperActivity() {
    private var url: String? = null
    private var title: String? = null
    private val TAG = "LoginByWebActivity"
    /**
     * From the "renew" extra. When true, every cookie is removed just before the page loads.
     */
    private var renew = false


    private val mThirdLoginViewModel: ThirdPartyLoginViewModel by viewModels()
    /**
     * The viewModels lambda must return a ViewModelProvider.Factory, so ActivityViewModelFactory(this) is the
     * factory that builds this model and the agreement model.
     */
    private val mLoginViewModel : LoginV2ViewModel by viewModels {
        ActivityViewModelFactory(this)
    }
    private val mAgreementViewmodel : AgreementViewmodel by viewModels {
        ActivityViewModelFactory(this)
    }
    /**
     * From the "code_verifier" extra, or empty when it is absent. It is passed to the third-party
     * model before the page loads, so it is already set when a callback arrives.
     */
    private var currentCodeVerifier = ""
    private var useCookie = true
    /**
     * @return [BaseViewModel] 的子类型
     */
    override fun initViewModel(): BaseViewModel
    {
        // Both observers are tied to this activity's lifecycle. They are the only way the
        // asynchronous login and user-info results reach this screen.
        mThirdLoginViewModel.authResultV2.observe(this) {
            performAuthResultV2(it)
        }
        mLoginViewModel.userInfo.observe(this) {
            performUserInfo(it)
        }
        // The third-party model is the one handed back as this activity's base view model.
        return mThirdLoginViewModel
    }

    /**
     * 初始化视图，通常用于设置标题修饰、绑定事件等
     */
    override fun initViewOnCreate() {
        val intent = intent
        if (intent == null) {
            setLoadUrlFail()
            return
        }
        url = getIntent().getStringExtra("url")
        title = getIntent().getStringExtra("title")
        SdkUtils.logInfo(TAG, StringBuilder("url=").append(url).append(", title=").append(title).toString())
        useCookie = intent.getBooleanExtra("use_cookie", true)
        renew = intent.getBooleanExtra("renew", false)
        currentCodeVerifier = intent.getStringExtra("code_verifier") ?: ""
        mThirdLoginViewModel.currentCodeVerifier = currentCodeVerifier
        val url = this.url
        val title = this.title
        // A missing title fails the load just like a missing url, because the toolbar needs both.
        if (url == null || title == null) {
            setLoadUrlFail()
            return
        }
        // The check is case-sensitive and matches both "http" and "https". Any other scheme, such
        // as a custom app link, is sent out as ACTION_VIEW. The activity closes only if an app
        // accepted the link. If none did, the error is logged and this screen stays open with
        // nothing loaded.
        if (!url.startsWith("http", false)) {
            // not a web page: let another app handle the link
            try {
                val viewIntent = Intent()
                viewIntent.action = "android.intent.action.VIEW"
                viewIntent.data = Uri.parse(url)
                startActivity(viewIntent)
                finish()
            } catch (e: Exception) {
                SdkUtils.logError("RouterManager", "startAppOpenUrl failed to start any Activity", e)
            }
        } else {
            setToolbar(title, false)
            setLoadUrlAllHide()
            // Order matters here. With use_cookie and renew both true, cookies are first set for
            // the url and then all wiped, so renew always wins.
            if (useCookie) {
                setWebviewCookie(url)
            }
            if (renew) {
                clearCookie()
            }
            loadUrl(url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_webview)
        initWindow(false, true, false, true)
        onCreateInit(savedInstanceState)
    }

    /**
     * The loading dialog is hidden before the agreement is signed. Only a non-null info is saved
     * and followed by navigation. With null info, nothing happens after signing.
     */
    fun performUserInfo(info: UserInfo?)
    {
        hideLoadingDialog()
        // sign the agreement, then save the user info and open the main page
        mAgreementViewmodel.signWithCallback {
            SdkUtils.logInfo(TAG, "sign callback $it")
            if (info != null)
            {
                // The save runs on IO and navigation switches to Main only after the save returns,
                // so the main page never opens before the user info is stored.
                lifecycleScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.IO) {
                        AppConfig.getInstance().saveUserInfo(info)
                    }
                    withContext(Dispatchers.Main) {
                        DeepLinkRouter.navigateToMainAfterLogin(this@LoginByWebActivity, true)
                    }
                }
            }
        }
    }

    override fun shouldInterceptUrlLoading(view: WebView?, url: String?): Boolean {
        SdkUtils.logInfo(TAG, "shouldInterceptUrlLoading url = " + url)
        if (url != null && url.startsWith("corplink://login/callback", false)) {
            val uri = Uri.parse(url)
            val aliasKey = uri.getQueryParameter("alias_key")
            val code = uri.getQueryParameter("code")
            val state = uri.getQueryParameter("state")
            SdkUtils.logInfo(TAG, "auth aliasKey = $aliasKey, code = $code, state = $state")
            if (!TextUtils.isEmpty(aliasKey) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(
                    state
                )
            ) {
                showLoadingDialog()
                mThirdLoginViewModel.checkThirdTokenV2(aliasKey!!, code!!, state!!) { hideLoadingDialog() }
                return true
            }
        }
        return false
    }

    /**
     * A null response is ignored. Code 0 with non-null data is passed on. Any other code becomes
     * an ActionError that LoginV2ViewModel handles, which also covers the action and logoutReason
     * fields.
     */
    private fun performAuthResultV2(response: BaseResponse<LoginV2Result>?) {
        hideLoadingDialog()
        val loginResult: BaseResponse<LoginV2Result>? = response
        if (response == null) {
            return
        }
        if (loginResult!!.code == 0) {
            val data = loginResult.data
            if (data != null) {
                // An empty string rather than null is passed as the account. This lets the 2FA and
                // RadiusChallenge branches, which need a non-null userName, go on with an empty
                // account.
                performVerifyResult("", data)
            }
        } else {
            mLoginViewModel.handleNetworkError(
                ActionError(loginResult.code, loginResult.message, loginResult.action, loginResult.logoutReason)
            )
        }
    }

    private fun clearCookie() {
        SdkUtils.bracketTag(TAG)
        // removeAllCookies runs without a callback. flush then writes the cookie store to disk.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * Opens the stored url in an external browser. Any exception is only logged.
     */
    private fun openUrlPage() {
        try {
            openByBrowser(url)
            SdkUtils.logInfo(TAG, "[+] loadUrl external url =$url")
        } catch (e: java.lang.Exception) {
            SdkUtils.logError(TAG, "[-] loadUrl extennal url = $url", e)
        }
    }

    /**
     * Acts only when result equals "success" and next is present. An action string that matches no
     * branch, or a failed result, does nothing.
     */
    fun performVerifyResult(userName: String?, codeResult: LoginV2Result?)
    {
        SdkUtils.logInfo(TAG, "performVerifyResult account=${userName}, codeResult=${codeResult}")
        if (codeResult != null && "success" == codeResult.result) {
            val next = codeResult.next
            if (next != null) {
                when (next.action) {
                    "2FA" -> {
                        // Called before authList is read, so the empty check and the extras see
                        // the list as it stands after this call.
                        next.excludeNotSupportAuth()
                        val authTypes = next.authList
                        if (authTypes != null && !authTypes.isEmpty()) {
                            val authList = next.authList
                            if (authList != null && userName != null) {
                                val email = next.email
                                val mobile = next.mobile
                                val passkeyUid = next.passkeyUid
                                val intent = Intent(this, LoginV2MfaActivity::class.java)
                                intent.putExtra("auth", authList)
                                intent.putExtra("mfa_account", userName)
                                // Email, mobile and passkey uid are optional extras. The MFA
                                // screen gets only the ones that are present.
                                if (email != null) {
                                    intent.putExtra("mfa_email", email)
                                }
                                if (mobile != null) {
                                    intent.putExtra("mfa_mobile", mobile)
                                }
                                if (passkeyUid != null) {
                                    intent.putExtra("mfa_passkey_uid", passkeyUid)
                                }
                                startActivity(intent)
                                return
                            }
                            return
                        }
                        return
                    }

                    "ChangeInitPassword", "ForgetPassword" -> {
                        val pwdRules = next.passwordRule
                        val canSkip = next.canSkip
                        // Both actions share this branch. forget_password tells them apart, and
                        // the change is forced whenever canSkip is false.
                        val forgetPassword = next.action == "ForgetPassword"
                        val intent = Intent(this, LoginV2ResetPwdActivity::class.java)
                        intent.putExtra("forget_password", forgetPassword)
                        if (pwdRules != null) {
                            intent.putExtra("pwd_rule", pwdRules)
                        }
                        intent.putExtra("force_password_change", !canSkip)
                        startActivity(intent)
                        return
                    }

                    "GoToLink" -> {
                        // "LoginPage" means the password flow finished. The login screen opens in
                        // mode 4 with a success toast, and this activity closes. Any other link
                        // fetches user info, whose result comes back through the observer to
                        // performUserInfo.
                        if (next.link == "LoginPage") {
                            DeepLinkRouter.startLoginActivity(this, false)
                            ToastUtils.show(R.string.login_v2_change_pwd_success_tips)
                            finish()
                            return
                        }
                        mLoginViewModel.getUserInfo()
                        return
                    }

                    "RadiusChallenge" -> {
                        if (userName != null) {
                            val intent = Intent(
                                this,
                                LoginV2RadiusChallengeActivity::class.java
                            )
                            intent.putExtra("mfa_account", userName)
                            startActivity(intent)
                            return
                        }
                        return
                    }

                    "OpenWebview" -> return try {
                        if (!TextUtils.isEmpty(next.link)) {
                            var link = Uri
                                .parse(next.link)
                                .buildUpon()
                                .appendQueryParameter("lang", HttpHeaderInterceptor.getLanguage()).build().toString()
                            DeepLinkRouter.openLink(this, link)
                        }
                        return
                    } catch (e: Exception) {
                        SdkUtils.logError(
                            TAG,
                            "performVerifyResult ACTION_OPEN_WEBVIEW error: ",
                            e
                        )
                        return
                    }
                }
            }
        }
    }

    companion object {
        /** The sign-in answer observed from the third-party model (LoginByWebCallback 0). */
        @JvmStatic
        fun forwardAuthResult(activity: LoginByWebActivity, response: BaseResponse<*>?): Any {
            @Suppress("UNCHECKED_CAST")
            activity.performAuthResultV2(response as BaseResponse<LoginV2Result>?)
            return Unit
        }

        /** The signed-in user observed from the sign-in model (LoginByWebCallback 1). */
        @JvmStatic
        fun forwardUserInfo(activity: LoginByWebActivity, info: UserInfo?): Any {
            activity.performUserInfo(info)
            return Unit
        }

        /**
         * The agreement-signing answer of performUserInfo (MultiCallback 3): the signed-in user is
         * saved, then the main page opens.
         */
        @JvmStatic
        fun onSignResult(activity: LoginByWebActivity, info: UserInfo, agreed: Boolean) {
            SdkUtils.logInfo(activity.TAG, "sign callback $agreed")
            activity.lifecycleScope.launch(Dispatchers.IO) {
                AppConfig.getInstance().saveUserInfo(info)
                withContext(Dispatchers.Main) {
                    DeepLinkRouter.navigateToMainAfterLogin(activity, true)
                }
            }
        }
    }
}
