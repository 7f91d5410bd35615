/*
 * Password page of the sign-in: the user types the password of the account entered on the first
 * page and signs in (LoginPasswordCallback 0 then asks for the user's details, or opens the
 * second factor the server asks for). "Forgot password" follows the company's setting: a reset
 * by code (lookup with forget_password, then LoginPasswordCallback 2), a link or a hint. The
 * other sign-in methods of the account are offered under the button.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.volcengine.corplink.R
import unnamed.LoginPasswordCallback
import unnamed.SwitchClickListener
import unnamed.ToastUtils
import unnamed.ViewBinding2

/**
 * Password sign-in page: onViewCreated registers four observers on the activity-shared
 * LoginViewModel (loginResult, userInfo, forgetLookUp and tenantConfig), each passed to
 * LoginPasswordCallback under its own number, then fills the title, the forgot-password link and
 * up to two other sign-in methods. The button sends the typed password and the account from the
 * view model to viewModel.login, and the answers come back through those observers. navigateToMfa
 * builds the second-factor page's arguments, both from the other-method entries here and as a
 * public method.
 */
class LoginPasswordFragment : LoginBaseAccountFragment() {
    /**
     * Set in onCreateView; onViewCreated and onLoginClick use it with !!, so they need the view to
     * exist.
     */
    @JvmField
    var mBinding: ViewBinding2? = null
    private lateinit var passwordInput: PasswordEditText
    /**
     * The renamed JVM getter avoids a clash with getViewModel(); loginViewModel() returns the same
     * shared instance.
     */
    @get:JvmName("viewModelDelegate")
    private val viewModel: LoginViewModel by activityViewModels()
    private var authTypes: ArrayList<String>? = null

    fun getViewModel(): LoginViewModel = viewModel
    fun loginViewModel(): LoginViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null without arguments or an "auth" key; navigateToMfa then gets an empty list.
        authTypes = arguments?.getStringArrayList("auth")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_password, container, false)
        passwordInput = root.findViewById(R.id.et_login_password)
        mBinding = ViewBinding2(root, root.findViewById<LoadingButton>(R.id.login_btn_login))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val owner = viewLifecycleOwner
        // loginResult and userInfo are passed on even when null; forgetLookUp and tenantConfig
        // skip null.
        viewModel.loginResult.observe(owner) { LoginPasswordCallback(this, 0).invoke(it) }
        viewModel.userInfo.observe(owner) { LoginPasswordCallback(this, 1).invoke(it) }
        viewModel.forgetLookUp.observe(owner) { if (it != null) LoginPasswordCallback(this, 2).invoke(it) }
        viewModel.tenantConfig.observe(owner) { if (it != null) LoginPasswordCallback(this, 3).invoke(it) }

        view.findViewById<TextView>(R.id.tv_login_password_title).text =
            getString(R.string.login_password_title2, viewModel.account)
        view.findViewById<View>(R.id.iv_login_back).setOnClickListener { findNavController().popBackStack() }
        mBinding!!.loginButton.setOnButtonClicked { onLoginClick() }
        val forget = view.findViewById<TextView>(R.id.tv_forget_password)
        // A missing loginSetting or forgetPassword hides the link instead of giving it a listener.
        val forgetPassword = viewModel.loginSetting?.forgetPassword
        if (forgetPassword == null) {
            forget.visibility = View.GONE
        } else {
            forget.setOnClickListener(SwitchClickListener(18, forgetPassword, this))
        }
        // Read by index below: only its first two entries get a view. With three entries the third
        // is not offered; with one, tv_auth2 is hidden.
        val others = viewModel.getAuthTypeExcludeOne("password", "init_password", null, authTypes)
        val authViews = listOf(view.findViewById<TextView>(R.id.tv_auth1), view.findViewById<TextView>(R.id.tv_auth2))
        authViews.forEachIndexed { index, authView ->
            val type = others.getOrNull(index)
            if (type == null) {
                authView.visibility = View.GONE
            } else {
                authView.text = viewModel.getAuthString(type)
                // Each entry captures its own type and passes a fresh copy of authTypes, with
                // forget false.
                authView.setOnClickListener { navigateToMfa(false, type, ArrayList(authTypes.orEmpty())) }
            }
        }
    }

    private fun onLoginClick() {
        val password = passwordInput.text
        // An empty password only shows a hint; the button does not start loading.
        if (password.isEmpty()) {
            ToastUtils.show(R.string.login_password_input_hint)
            return
        }
        mBinding!!.loginButton.startLoading()
        viewModel.login(viewModel.account, password)
    }

    /** Opens the second-factor page: [forget] for the forgotten-password reset, else after the password. */
    fun navigateToMfa(forget: Boolean, mfa: String, auth: ArrayList<String>) {
        val args = Bundle()
        args.putString("mfa", mfa)
        args.putStringArrayList("auth", auth)
        args.putBoolean("forget_password", forget)
        // The two flags are always opposite: forget true gives forget_password true and
        // login_by_pwd false.
        args.putBoolean("login_by_pwd", !forget)
        findNavController().navigate(R.id.action_passwordFragment_to_mfaFragment, args)
    }

    fun handleUserInfo(userInfo: UserInfo) {
        // Finishing the sign-in is left to the base class.
        signInWithUserInfo(userInfo)
    }
}
