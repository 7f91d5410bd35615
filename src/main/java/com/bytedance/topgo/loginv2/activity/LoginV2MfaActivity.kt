/*
 * Second factor of the second sign-in version: one page per method the server allows (extra
 * "auth": mobile, email, otp, password, passkey), starting with the first; the others are offered
 * below (DispatchConsumer 15 switches). The account, masked mobile number, e-mail and passkey user
 * come as extras. A corplink://passkey/mfa/callback link finishes a passkey check made in the
 * browser.
 */
package com.bytedance.topgo.loginv2.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.bytedance.topgo.viewmodel.ThirdPartyLoginViewModel
import com.volcengine.corplink.R
import unnamed.BaseViewModel
import unnamed.ClickHandler3
import unnamed.DispatchConsumer
import unnamed.LoginV2Handler

/**
 * The order of authTypes decides the first page; currentMfaType decides which method is left out
 * of the list of other methods.
 */
class LoginV2MfaActivity : LoginV2BaseActivity() {
    override val logTag = "LoginV2MfaActivity"
    private val thirdLoginViewModel: ThirdPartyLoginViewModel by viewModels()

    var authTypes: ArrayList<String> = ArrayList()
    var currentMfaType: String? = null
    var mfaEmail: String? = null
    var mfaMobile: String? = null
    var passkeyUid: String? = null

    override fun initViewModel(): BaseViewModel {
        // The base class registers the userInfo observer first; the passkey observer below is
        // added to it.
        val model = super.initViewModel()
        thirdLoginViewModel.authResultByPasskey.observe(this) {
            hideLoadingDialog()
            // The value may be a retrofit Response or its body. A Response is unwrapped to its
            // body, then to the BaseResponse data; any other shape ends as null, which
            // handleLoginResult ignores.
            val body = if (it is retrofit2.Response<*>) it.body() else it
            val data = (body as? com.bytedance.topgo.network.BaseResponse<*>)?.data
            handleLoginResult(getViewModel().mCurrentAccount, data as? com.bytedance.topgo.bean.LoginV2Result)
        }
        return model
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2_mfa)
        // When the extra is missing the list is empty, so the first page falls back to "mobile"
        // below.
        authTypes = intent.getStringArrayListExtra("auth") ?: ArrayList()
        // The account is stored on the shared view model so the pages and the passkey observer use
        // the same value.
        getViewModel().mCurrentAccount = intent.getStringExtra("mfa_account") ?: ""
        mfaEmail = intent.getStringExtra("mfa_email")
        mfaMobile = intent.getStringExtra("mfa_mobile")
        passkeyUid = intent.getStringExtra("mfa_passkey_uid")
        findViewById<android.view.View>(R.id.iv_login_back).setOnClickListener(ClickHandler3(this, 22))
        val first = authTypes.firstOrNull() ?: "mobile"
        currentMfaType = first
        // The graph is inflated by hand so its start destination can be changed before it is set;
        // setting the graph opens that start destination.
        val host = supportFragmentManager.findFragmentById(R.id.login_v2_mfa_nav_host) as NavHostFragment
        val graph = host.navController.navInflater.inflate(R.xml.nav_login_v2_mfa)
        graph.startDestination = destinationOf(first)
        host.navController.graph = graph
        updateMfaTypeView()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val authCode = intent.data?.getQueryParameter("auth_code") ?: return
        showLoadingDialog()
        // The loading dialog is hidden both in this callback and in the authResultByPasskey
        // observer.
        thirdLoginViewModel.authByPasskey(authCode) { hideLoadingDialog() }
    }

    /** Offers the methods other than the current one. */
    fun updateMfaTypeView() {
        val layout = findViewById<LinearLayout>(R.id.layout_other_mfa)
        // The old items are cleared first, so repeated calls do not add duplicates.
        layout.removeAllViews()
        // For example, with authTypes [mobile, email, otp] and current mobile, two items are
        // added: email and otp.
        for (type in authTypes.filter { it != currentMfaType }) {
            val item = LayoutInflater.from(this).inflate(R.layout.item_login_third_party, layout, false) as TextView
            item.text = getString(labelOf(type))
            item.setOnClickListener { DispatchConsumer(this, 15).onResult(type) }
            layout.addView(item)
        }
        // The heading is hidden when no other method exists, for example when only one method is
        // allowed.
        findViewById<TextView>(R.id.tv_other_mfa_title).visibility =
            if (layout.childCount == 0) android.view.View.GONE else android.view.View.VISIBLE
    }

    override fun onBackPressed() {
        // Back first leaves the current page in the navigation stack; the activity itself goes
        // back only when there is nothing left to pop.
        if (!findNavController(R.id.login_v2_mfa_nav_host).popBackStack()) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Any unknown type opens the mobile page; labelOf falls back to the mobile label in the
         * same way.
         */
        fun destinationOf(type: String): Int = when (type) {
            "email" -> R.id.loginV2MfaEmailFragment
            "otp" -> R.id.loginV2MfaOTPFragment
            "password" -> R.id.loginV2MfaPasswordFragment
            "passkey" -> R.id.loginV2MfaPasskeyFragment
            else -> R.id.loginV2MfaMobileFragment
        }

        fun labelOf(type: String): Int = when (type) {
            "email" -> R.string.login_type_email
            "otp" -> R.string.login_type_otp
            "password" -> R.string.login_type_password
            "passkey" -> R.string.login_quick_passkey
            else -> R.string.login_type_mobile
        }
    }
}
