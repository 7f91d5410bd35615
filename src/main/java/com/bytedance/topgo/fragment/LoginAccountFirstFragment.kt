/*
 * First page of the sign-in (LoginActivity's navigation start): the user enters the account name
 * and agrees to the company's agreements; the server is then asked how this account signs in
 * (lookup) and LoginAccountCallback opens the page for the first method (password, RADIUS
 * password, code, initial password). It also shows the company's third-party sign-in buttons
 * (each opens the provider's page in LoginByWebActivity) and its LDAP / RADIUS sign-in (the account
 * is then looked up on that directory), takes sign-in links (token, third-party
 * code), the sign-in settings and the "page not found" state, and hands a signed-in user on to the
 * agreements and the home screen.
 */
package com.bytedance.topgo.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.activityViewModels
import com.bytedance.topgo.activity.LoginByWebActivity
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.LoginAuthOrder
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.protobuf.KnockBean
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.bytedance.topgo.viewmodel.ThirdPartyLoginViewModel
import com.volcengine.corplink.R
import retrofit2.Response
import unnamed.AppConfig
import unnamed.DeepLinkRouter
import unnamed.LoginAccountCallback
import unnamed.LoginFirstHideProgressAction
import unnamed.SdkUtils
import unnamed.ToastUtils

class LoginAccountFirstFragment : LoginBaseAccountFragment() {
    /** The page's views. */
    class Binding(
        val root: View,
        val accountInput: ClearIconEditText,
        val nextButton: LoadingButton,
        val loadingView: ContentLoadingProgressBar,
        val privacyLayout: PrivacyCheckboxGroupLayout,
        val thirdPartyTitle: TextView,
        val thirdPartyLayout: LinearLayout,
        val changeCorp: TextView,
        val corpName: TextView,
    )

    val logTag = "LoginAccountFirstFragment"
    lateinit var mBinding: Binding

    val loginViewModelLazy = activityViewModels<LoginViewModel>()
    private val thirdPartyViewModelLazy = activityViewModels<ThirdPartyLoginViewModel>()

    fun loginViewModel(): LoginViewModel = loginViewModelLazy.value
    fun thirdPartyViewModel(): ThirdPartyLoginViewModel = thirdPartyViewModelLazy.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_account_first, container, false)
        mBinding = Binding(
            root,
            root.findViewById(R.id.et_login_account),
            root.findViewById(R.id.login_btn_next),
            root.findViewById(R.id.pb_login_loading),
            root.findViewById(R.id.layout_login_privacy),
            root.findViewById(R.id.tv_third_login_title),
            root.findViewById(R.id.layout_third_login),
            root.findViewById(R.id.tv_change_corp),
            root.findViewById(R.id.tv_corp_name),
        )
        return root
    }

    /**
     * The answers are observed for the page's whole life, not its view's: a page returned to (Back
     * from the error tips) gets only new answers, not the old one again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val owner = this
        val model = loginViewModel()
        val third = thirdPartyViewModel()
        model.lookUp.observe(owner) { LoginAccountCallback(this, 0).invoke(it) }
        getAgreementViewModel().agreementInfo.observe(owner) { LoginAccountCallback(this, 1).invoke(it) }
        third.thirdLoginInfo.observe(owner) { LoginAccountCallback(this, 2).invoke(it) }
        third.larkTokenInfo2.observe(owner) { LoginAccountCallback(this, 3).invoke(it) }
        third.authResult.observe(owner) { LoginAccountCallback(this, 4).invoke(envelope(it)) }
        third.authResultV2.observe(owner) { LoginAccountCallback(this, 5).invoke(envelope(it)) }
        model.userInfo.observe(owner) { LoginAccountCallback(this, 6).invoke(it) }
        model.mAuthToken.observe(owner) { LoginAccountCallback(this, 7).invoke(it) }
        model.mLoginSettingData.observe(owner) { LoginAccountCallback(this, 8).invoke(it) }
        model.mLoginErr404.observe(owner) { LoginAccountCallback(this, 9).invoke(it) }
        third.customTokenInfo.observe(owner) { LoginAccountCallback(this, 10).invoke(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model = loginViewModel()
        val third = thirdPartyViewModel()
        if (TextUtils.isEmpty(model.mLoginPlatform)) {
            model.mLoginPlatform = PLATFORM_DEFAULT
        }

        mBinding.corpName.text = AppConfig.getString("activate_name")
        mBinding.changeCorp.setOnClickListener { showChangeCorpDialog() }
        mBinding.accountInput.setText(model.account)
        mBinding.nextButton.setOnButtonClicked { onNextClick() }
        mBinding.privacyLayout.bindAgreements(AgreementBean())

        model.getLoginSetting()
        getAgreementViewModel().getAgreement(false) { LoginAccountCallback(this, 13).invoke(it) }
        third.getThirdPartyLoginInfo { LoginAccountCallback(this, 12).invoke(it) }
    }

    /** The web sign-in results come as the Retrofit answer; the callback reads the envelope. */
    private fun envelope(value: Any?): Any? = if (value is Response<*>) value.body() else value

    private fun onNextClick() {
        val account = mBinding.accountInput.text?.toString()?.trim() ?: ""
        if (account.isEmpty()) {
            ToastUtils.show(Toast.LENGTH_SHORT, getString(R.string.login_account_input_hint, getString(R.string.login_account_name)))
            return
        }
        if (!mBinding.privacyLayout.allRequiredAgreed()) {
            showPrivacyDialog(mBinding.privacyLayout)
            return
        }
        keepAgreements()
        val model = loginViewModel()
        model.account = account
        mBinding.loadingView.show()
        model.lookup(account, false)
    }

    /** The agreements the user ticked are signed once the user is in (AgreementViewmodel.signWithCallback). */
    private fun keepAgreements() {
        getAgreementViewModel().mCurrentAgreementBean?.let { AppConfig.putObject(it, "agreement_info") }
    }

    fun showAgreement(agreement: AgreementBean?) {
        if (agreement == null || !isAdded) return
        getAgreementViewModel().mCurrentAgreementBean = agreement
        mBinding.privacyLayout.bindAgreements(agreement)
    }

    /** Keeps the company's sign-in version; "v1" hands over to the second version's screen. */
    fun showLoginSetting(setting: LoginSettingBean?) {
        SdkUtils.logInfo(logTag, "login setting version=${setting?.loginVersion}")
        if (setting == null) return
        AppConfig.putString("login_version", setting.loginVersion)
        val activity = activity ?: return
        if ("v1" == setting.loginVersion) {
            DeepLinkRouter.startLoginActivity(activity)
            activity.finish()
        }
    }

    /** The third-party sign-in buttons; none while the list is null or empty. */
    fun showThirdPartyLoginInfos(infos: List<ThirdPartyLoginInfoBean>?) {
        showThirdPartyAuth(thirdPartyViewModel().currentCodeVerifier, infos)
    }

    fun showThirdPartyAuth(codeVerifier: String?, infos: List<ThirdPartyLoginInfoBean>?) {
        if (!isAdded) return
        val layout = mBinding.thirdPartyLayout
        layout.removeAllViews()
        val list = infos.orEmpty().filter { !TextUtils.isEmpty(it.loginUrl) }
        val directories = infos.orEmpty().filter { TextUtils.isEmpty(it.loginUrl) && directoryOf(it) != null }
        mBinding.thirdPartyTitle.visibility = if (list.isEmpty() && directories.isEmpty()) View.GONE else View.VISIBLE
        for (info in directories) {
            val button = layoutInflater.inflate(R.layout.item_login_third_party, layout, false) as TextView
            button.text = info.fullTitle ?: directoryOf(info)
            button.setOnClickListener { chooseDirectory(info) }
            layout.addView(button)
        }
        for (info in list) {
            val button = layoutInflater.inflate(R.layout.item_login_third_party, layout, false) as TextView
            button.text = info.fullTitle ?: info.alias
            button.setOnClickListener {
                loginViewModel().mLoginPlatform = info.aliasKey ?: info.alias
                openThirdPartyLogin(info.loginUrl, info.fullTitle ?: "", codeVerifier)
            }
            layout.addView(button)
        }
    }

    /** "ldap" or "radius" for the company's directory sign-in methods (no provider page); else null. */
    private fun directoryOf(info: ThirdPartyLoginInfoBean): String? =
        (info.aliasKey ?: info.alias)?.takeIf { it == "ldap" || it == "radius" }

    /**
     * The account is an LDAP or RADIUS account: the lookup then names that platform and the next
     * page is the directory's password page (the quick-login order LoginAccountCallback reads).
     */
    private fun chooseDirectory(info: ThirdPartyLoginInfoBean) {
        val auth = directoryOf(info) ?: return
        val model = loginViewModel()
        model.mLoginPlatform = auth
        model.mQuickLoginAuthOrder = LoginAuthOrder(0, auth, info, info.fullTitle ?: "", 0, info.alias ?: auth)
        val name = getString(if (auth == "ldap") R.string.login_v2_ldap_account else R.string.login_v2_radius_account)
        mBinding.accountInput.hint = getString(R.string.login_account_input_hint, name)
    }

    fun hasLoginPlatform(): Boolean {
        val platform = loginViewModel().mLoginPlatform
        return !TextUtils.isEmpty(platform) && PLATFORM_DEFAULT != platform
    }

    fun showLoginPlatformError() {
        ToastUtils.show(R.string.login_get_config_error)
    }

    fun openThirdPartyLogin(loginUrl: String, title: String) {
        openThirdPartyLogin(loginUrl, title, thirdPartyViewModel().currentCodeVerifier)
    }

    private fun openThirdPartyLogin(loginUrl: String, title: String, codeVerifier: String?) {
        val activity = activity ?: return
        val intent = Intent(activity, LoginByWebActivity::class.java)
        intent.putExtra("url", loginUrl)
        intent.putExtra("title", title)
        intent.putExtra("code_verifier", codeVerifier ?: "")
        startActivity(intent)
    }

    /** Signed in: the agreements are signed, the user kept and the home screen opened. */
    fun handleUserInfo(userInfo: UserInfo?) {
        hideProgressDialog()
        if (userInfo != null) {
            signInWithUserInfo(userInfo)
        }
    }

    /**
     * A sign-in link for this page: a third-party answer (alias, code, state) is exchanged for the
     * sign-in. Returns null for links it does not take (LoginActivity then reads their token).
     */
    fun handleLoginUri(uri: Uri): Unit? {
        val code = uri.getQueryParameter("code")
        val state = uri.getQueryParameter("state")
        val alias = uri.getQueryParameter("alias_key") ?: uri.getQueryParameter("alias")
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(state) || TextUtils.isEmpty(alias)) {
            return null
        }
        showProgressDialog()
        thirdPartyViewModel().loginByCode(alias!!, code!!, state!!) { LoginFirstHideProgressAction(this, 0).invoke() }
        return Unit
    }

    /** The SPA knock answer: nothing to show on this page while SPA is off. */
    fun handleSpaResponse(resp: KnockBean.response) {
        SdkUtils.logInfo(logTag, "spa detect code=${resp.code} enable=${resp.data?.enable}")
    }

    companion object {
        /** The company's own accounts (not LDAP, RADIUS or a third party). */
        const val PLATFORM_DEFAULT = "feilian"
    }
}
