/*
 * LDAP sign-in: the directory account and its password (sent as typed); "forgot password" opens
 * the company's LDAP link or hint (LdapForgotPasswordListener).
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PasswordEditText
import com.volcengine.corplink.R
import unnamed.LdapForgotPasswordListener
import unnamed.ToastUtils

/**
 * The LDAP page. factoryKind 21 is its RepairAction kind. The three views are set in onCreateView,
 * so reading them earlier throws.
 */
class LoginV2LdapFragment : LoginV2BaseFragment() {
    override val factoryKind = 21
    val viewModel: LoginV2ViewModel get() = model
    private lateinit var accountInput: ClearIconEditText
    private lateinit var passwordInput: PasswordEditText
    private lateinit var loginButton: LoadingButton
    private var account = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Shares the generic password layout with its account field, password field and login
        // button.
        val root = inflater.inflate(R.layout.fragment_login_v2_password, container, false)
        accountInput = root.findViewById(R.id.et_login_account)
        passwordInput = root.findViewById(R.id.et_login_password)
        loginButton = root.findViewById(R.id.login_btn_login)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hint uses the LDAP account label.
        accountInput.hint = getString(R.string.login_account_input_hint, getString(R.string.login_v2_ldap_account))
        // The login button gets LdapForgotPasswordListener kind 0, and the forgot-password link
        // gets kind 1.
        loginButton.setOnButtonClicked(LdapForgotPasswordListener(this, 0))
        view.findViewById<View>(R.id.tv_forget_password).setOnClickListener(LdapForgotPasswordListener(this, 1))
        // The observer reads the account field as it is when the answer arrives. That field was
        // last set by startLdapFlow.
        model.loginResult.observe(viewLifecycleOwner) {
            if (isResumed) {
                loginButton.stopLoading()
                handleLoginResult(account, it)
            }
        }
    }

    /**
     * The same as startLdapFlow.
     */
    fun onCommitBtnClick() = startLdapFlow()

    /**
     * The account is trimmed and the password sent as typed. An empty account shows the hint, an
     * empty password its own toast, and either stops the request.
     */
    fun startLdapFlow() {
        val account = accountInput.text?.toString()?.trim() ?: ""
        val password = passwordInput.text
        if (account.isEmpty()) {
            ToastUtils.show(Toast.LENGTH_SHORT, accountInput.hint?.toString())
            return
        }
        if (password.isEmpty()) {
            ToastUtils.show(R.string.login_password_input_hint)
            return
        }
        // Set only once both checks pass, so the observer never sees an empty account from a
        // rejected try.
        this.account = account
        loginButton.startLoading()
        // Arguments are account, password, "ldap" and a null type. The lambda stops the spinner
        // whenever login calls it.
        model.login(account, password, "ldap", null) { loginButton.stopLoading() }
    }
}
