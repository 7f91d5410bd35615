/*
 * Sign-in screen of the second sign-in version (AppConfig "login_version" "v1"). It fetches the
 * company's sign-in settings, organisational units and sign-in methods (LoginConfigReference
 * handles the answer: a unit to choose first, a missing sign-in page, the methods), shows the
 * first method's page (the company account with password or code, LDAP, RADIUS, scan from a PC,
 * or a third-party / passkey button) and the other methods below it. Every sign-in first needs
 * the agreements ticked (ensureReady). Third-party sign-in opens the provider's page
 * (LoginByWebActivity) with a fresh PKCE verifier; its answer, or a corplink://corplink/login_done
 * or passkey link, comes back here and goes on like the other sign-in steps (LoginV2BaseActivity).
 */
package com.bytedance.topgo.loginv2.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.fido_sdk.api.IAuthApi
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.CredentialAdapter
import unnamed.CredentialSelectionCallback
import unnamed.DialogView
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.bytedance.topgo.activity.LoginByWebActivity
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.LoginAuthOrder
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean
import com.bytedance.topgo.bean.ThirdPartyLoginInfoGroupBean
import com.bytedance.topgo.loginv2.fragment.LoginV2FeilianFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2LdapFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2RadiusFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ScanPCFragment
import com.bytedance.topgo.loginv2.fragment.LoginV2ThirdFragment
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.passkey.viewmodel.PasskeyViewmodel
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout
import com.bytedance.topgo.viewmodel.ThirdPartyLoginViewModel
import com.volcengine.corplink.R
import retrofit2.Response
import unnamed.AgreementCallback
import unnamed.AppActions
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.LoginConfigReference
import unnamed.LoginV2Callback
import unnamed.LoginV2Handler
import unnamed.SessionManager
import unnamed.SdkUtils
import unnamed.ValueCallback

class LoginV2Activity : LoginV2BaseActivity() {
    /** The screen's views that other classes reach. */
    class Binding(
        val unitLayout: LinearLayout,
        val unitDivider: View,
        val unitName: TextView,
        val privacyLayout: PrivacyCheckboxGroupLayout,
        val otherTitle: TextView,
        val otherLayout: LinearLayout,
        val settingError: View,
    )

    override val logTag = "LoginV2Activity"
    @JvmField val tag = "LoginV2Activity"
    val activityTag get() = logTag

    lateinit var binding: Binding
    val mThirdLoginViewModel: ThirdPartyLoginViewModel by viewModels()
    val passkeyViewModelLazy = viewModels<PasskeyViewmodel>()
    fun getPasskeyViewModel() = passkeyViewModelLazy

    /**
     * The passkey sign-in's choice among the credentials the authenticator offers: a bottom sheet
     * lists them (CredentialAdapter); the one tapped is the answer. Closing the sheet cancels.
     */
    suspend fun selectCredential(items: List<IAuthApi.CredentialSelectionItem>): IAuthApi.CredentialSelectionItem =
        suspendCancellableCoroutine { continuation ->
            val dialogRef = Ref.ObjectRef<DialogView?>()
            val list = RecyclerView(this)
            list.layoutManager = LinearLayoutManager(this)
            list.adapter = CredentialAdapter(items).apply {
                listener = CredentialAdapter.Listener { CredentialSelectionCallback(continuation, dialogRef).onResult(it) }
            }
            val dialog = DialogView(this)
            dialogRef.element = dialog
            dialog.setContentView(list)
            dialog.setOnCancelListener { continuation.cancel() }
            continuation.invokeOnCancellation { dialog.dismiss() }
            dialog.show()
        }
    @JvmName("agreementViewmodelOf")
    fun getMAgreementViewmodel() = mAgreementViewmodel
    fun getLoginViewModel() = getViewModel()

    /** The sign-in methods in the company's order; the first one's page is shown. */
    var authOrders: List<LoginAuthOrder> = emptyList()
    /** The method whose sign-in is under way (a third party or passkey). */
    var selectedOrder: LoginAuthOrder? = null
    private val pendingActions = ArrayList<ValueCallback<Any?>>()

    val isActivityAlive: Boolean
        get() = !isFinishing && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    override fun initViewModel(): BaseViewModel {
        val model = super.initViewModel()
        getViewModel().loginAllConfig.observe(this) { LoginConfigReference(this).invoke(it) }
        mThirdLoginViewModel.larkTokenInfo2.observe(this) { LoginV2Handler(this, 2).invoke(it) }
        mThirdLoginViewModel.authResult.observe(this) { if (it is Response<*>) LoginV2Handler(this, 7).invoke(it) else LoginV2Handler(this, 3).invoke(it) }
        mThirdLoginViewModel.authResultV2.observe(this) { LoginV2Handler(this, 4).invoke(envelope(it)) }
        mThirdLoginViewModel.authResultByPasskey.observe(this) { LoginV2Handler(this, 5).invoke(envelope(it)) }
        passkeyViewModelLazy.value.beginLoginResponseBean.observe(this) { if (it != null) LoginV2Handler(this, 6).invoke(it) }
        passkeyViewModelLazy.value.finishLoginResponseBean.observe(this) { LoginV2Handler(this, 5).invoke(it) }
        mAgreementViewmodel.agreementInfo.observe(this) { LoginV2Handler(this, 10).invoke(it) }
        return model
    }

    private fun envelope(value: Any?): Any? = if (value is Response<*>) value.body() else value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2)
        binding = Binding(
            findViewById(R.id.unit_layout),
            findViewById(R.id.unit_divider),
            findViewById(R.id.tv_unit_name),
            findViewById(R.id.layout_login_privacy),
            findViewById(R.id.tv_other_login_title),
            findViewById(R.id.layout_other_login),
            findViewById(R.id.layout_login_setting_error),
        )
        findViewById<TextView>(R.id.tv_corp_name).text = AppConfig.getString("activate_name")
        findViewById<View>(R.id.tv_change_corp).setOnClickListener { LoginV2Callback(this, 2).onResult(null) }
        findViewById<View>(R.id.btn_login_setting_retry).setOnClickListener { LoginV2Callback(this, 0).onResult(null) }
        binding.privacyLayout.setOnCbClickListener(LoginV2Callback(this, 7))
        binding.privacyLayout.bindAgreements(AgreementBean())
        unitName()
        loadConfig(intent?.data?.getQueryParameter("unit_code"))
        mAgreementViewmodel.getAgreement(false) { LoginV2Handler(this, 8).invoke(it) }
        intent?.data?.let { handleLink(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { handleLink(it) }
    }

    override fun onResume() {
        super.onResume()
        val actions = ArrayList(pendingActions)
        pendingActions.clear()
        actions.forEach { it.onResult(true) }
    }

    private fun loadConfig(unitCode: String?) {
        binding.settingError.visibility = View.GONE
        getViewModel().loadLoginConfig(mThirdLoginViewModel, unitCode)
    }

    private fun unitName() {
        val unit = AppConfig.getString("selected_unit")
        if (!TextUtils.isEmpty(unit)) {
            binding.unitName.text = runCatching { JsonUnit.name(unit) }.getOrNull()
        }
    }

    /** corplink://corplink/login_done (a third party's answer) and corplink://passkey/callback. */
    private fun handleLink(link: Uri) {
        SdkUtils.logInfo(logTag, "handleLink $link")
        val code = link.getQueryParameter("code")
        val state = link.getQueryParameter("state")
        val aliasKey = link.getQueryParameter("alias_key")
        val authCode = link.getQueryParameter("auth_code")
        when {
            !TextUtils.isEmpty(authCode) && link.toString().contains("passkey") -> {
                showLoadingDialog()
                mThirdLoginViewModel.authByPasskey(authCode!!) { hideLoadingDialog() }
            }
            !TextUtils.isEmpty(code) && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(aliasKey) -> {
                showLoadingDialog()
                mThirdLoginViewModel.checkThirdTokenV2(aliasKey!!, code!!, state!!) { hideLoadingDialog() }
            }
            !TextUtils.isEmpty(link.getQueryParameter("token")) -> {
                showLoadingDialog()
                mThirdLoginViewModel.checkThirdToken(link.getQueryParameter("token")!!) { hideLoadingDialog() }
            }
        }
    }

    /** The sign-in methods (the company's third-party list, its own account first when it has none). */
    fun showThirdPartyLogin(infos: List<ThirdPartyLoginInfoBean>?) {
        val orders = infos.orEmpty().mapIndexed { index, info ->
            LoginAuthOrder(index, info.aliasKey ?: info.alias ?: "", info, info.fullTitle ?: "", 0, info.alias ?: "")
        }
        authOrders = orders.ifEmpty { listOf(LoginAuthOrder(0, AUTH_FEILIAN, null, "", 0, AUTH_FEILIAN)) }
        handleAuthOrder(authOrders[0])
    }

    fun showLoginSettingError() {
        binding.settingError.visibility = View.VISIBLE
    }

    fun performAgreementInfo(agreement: AgreementBean?) {
        if (agreement != null) {
            mAgreementViewmodel.mCurrentAgreementBean = agreement
            binding.privacyLayout.bindAgreements(agreement)
        }
    }

    /** Shows the page of [order] and offers the other methods below it. */
    fun handleAuthOrder(order: LoginAuthOrder) {
        val fragment: Fragment = when (order.auth) {
            AUTH_FEILIAN -> LoginV2FeilianFragment()
            "ldap" -> LoginV2LdapFragment()
            "radius" -> LoginV2RadiusFragment()
            "mobile_auth" -> LoginV2ScanPCFragment()
            else -> LoginV2ThirdFragment().apply {
                arguments = Bundle().apply { putSerializable("third_login_platform", order) }
            }
        }
        supportFragmentManager.beginTransaction().replace(R.id.login_v2_container, fragment).commitAllowingStateLoss()
        showOtherOrders(order)
    }

    fun loginWithAuthOrder(order: LoginAuthOrder) = handleAuthOrder(order)

    private fun showOtherOrders(current: LoginAuthOrder) {
        val others = authOrders.filter { it !== current }
        binding.otherTitle.visibility = if (others.isEmpty()) View.GONE else View.VISIBLE
        binding.otherLayout.removeAllViews()
        for (order in others) {
            val item = LayoutInflater.from(this).inflate(R.layout.item_login_third_party, binding.otherLayout, false) as TextView
            item.text = order.authInfo?.fullTitle ?: order.name.ifEmpty { order.auth }
            item.setOnClickListener { LoginV2Callback(this, 6).onResult(order) }
            binding.otherLayout.addView(item)
        }
    }

    /** The button of a third-party or passkey page: that sign-in starts once the agreements are ticked. */
    fun selectAuthOrder(order: LoginAuthOrder) {
        selectedOrder = order
        val infos = order.authInfo?.let { listOf(it) }.orEmpty()
        if (ensureReady(AgreementCallback(0, this, infos, order.auth))) {
            continueLogin(this, infos, order.auth)
        }
    }

    /** True when the required agreements are ticked; else the agreement dialog opens and [then] runs on "agree". */
    fun ensureReady(then: ValueCallback<*>): Boolean {
        if (binding.privacyLayout.allRequiredAgreed()) {
            mAgreementViewmodel.mCurrentAgreementBean?.let { AppConfig.putObject(it, "agreement_info") }
            return true
        }
        DialogUtils.showAgreementDialog(
            this,
            getString(R.string.privacy_protocol_label),
            getString(R.string.privacy_read_tips),
            getString(R.string.wifi_permission_agree),
            getString(R.string.privacy_negative),
            AgreementCallback(binding.privacyLayout, this, then),
            null,
        )
        return false
    }

    /** Runs [action] when the screen is in front again (an answer that came while it was not). */
    fun postAction(action: ValueCallback<Any?>) {
        pendingActions.add(action)
    }

    /** Opens the selected third party's sign-in page, with the verifier of the list it came in. */
    fun startThirdPartyLogin(codeVerifier: String?, infos: List<ThirdPartyLoginInfoBean>?) {
        val alias = selectedOrder?.alias ?: return
        val info = infos?.firstOrNull { (it.alias ?: it.aliasKey) == alias || it.aliasKey == alias } ?: return
        val url = info.loginUrl ?: return
        AppConfig.putString("login_code_verifier", codeVerifier ?: "")
        val intent = Intent(this, LoginByWebActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", info.fullTitle ?: "")
        intent.putExtra("code_verifier", codeVerifier ?: "")
        startActivity(intent)
    }

    /** A third-party or passkey answer: the next step of the sign-in. */
    fun performAuthResultV2(response: BaseResponse<*>?) {
        hideLoadingDialog()
        if (response == null) return
        if (response.code == 0) {
            val data = response.data
            if (data is com.bytedance.topgo.bean.LoginV2Result) {
                handleLoginResult("", data)
            } else if (data is com.bytedance.topgo.bean.LoginResult) {
                getViewModel().getUserInfo()
            }
        } else {
            getViewModel().handleNetworkError(ActionError(response.code, response.message, response.action, response.logoutReason))
        }
    }

    companion object {
        const val AUTH_FEILIAN = "feilian"

        /** Read by the passkey error handler only to have this class initialised. */
        @JvmField
        val stable = 0

        /** The refreshed third-party list: the sign-in goes on once the agreements are ticked. */
        @JvmStatic
        fun showThirdPartyAuth(activity: LoginV2Activity, authInfo: List<ThirdPartyLoginInfoBean>?, group: ThirdPartyLoginInfoGroupBean) {
            if (activity.ensureReady(AgreementCallback(1, activity, authInfo, group))) {
                continueThirdPartyLogin(activity, authInfo, group)
            }
        }

        @JvmStatic
        fun continueThirdPartyLogin(activity: LoginV2Activity, authInfo: List<*>?, group: ThirdPartyLoginInfoGroupBean) {
            @Suppress("UNCHECKED_CAST")
            activity.startThirdPartyLogin(group.currentCodeVerifier, authInfo as List<ThirdPartyLoginInfoBean>?)
        }

        /** The agreements are ticked: a passkey sign-in begins, a third party's list is fetched afresh. */
        @JvmStatic
        fun continueLogin(activity: LoginV2Activity, authInfo: List<*>?, auth: String) {
            if ("passkey" == auth) {
                LoginV2Callback(activity, 4).onResult(null)
            } else {
                LoginV2Callback(activity, 1).onResult(null)
            }
        }

        /** Retry after the sign-in settings could not be fetched. */
        @JvmStatic
        fun handleLoginEvent(activity: LoginV2Activity) {
            activity.loadConfig(null)
        }

        /** "Change company": the activation is dropped and the app starts again at activation. */
        @JvmStatic
        fun handleAccountEvent(activity: LoginV2Activity) {
            val name = AppConfig.getString("activate_name")
            DialogUtils.showConfirmDialog(
                activity,
                activity.getString(R.string.login_change_corp_dialog_msg, if (TextUtils.isEmpty(name)) "" else "\"$name\""),
                null,
                activity.getString(R.string.login_change_corp_dialog_confirm),
                false,
            ) { _, _ ->
                SessionManager.getInstance().clear()
                AppActions.relaunch(true)
            }
        }

        /** Scan the QR code a signed-in PC shows. */
        @JvmStatic
        fun handleDeviceEvent(activity: LoginV2Activity) {
            activity.handleAuthOrder(LoginAuthOrder(0, "mobile_auth", null, "", 0, "mobile_auth"))
        }

        /** Back to the first sign-in method. */
        @JvmStatic
        fun handleSessionEvent(activity: LoginV2Activity) {
            activity.authOrders.firstOrNull()?.let { activity.handleAuthOrder(it) }
        }

        /** A sign-in link that came with the screen's intent. */
        @JvmStatic
        fun handleTokenEvent(activity: LoginV2Activity) {
            activity.intent?.data?.let { activity.handleLink(it) }
        }

        private object JsonUnit {
            fun name(json: String): String? =
                com.bytedance.topgo.TopGoApplication.getGson().fromJson(json, com.bytedance.topgo.bean.UnitDetailBean::class.java).name
        }
    }
}
