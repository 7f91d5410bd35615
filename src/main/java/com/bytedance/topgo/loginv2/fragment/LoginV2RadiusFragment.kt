/*
 * RADIUS sign-in: the account and its password; the server may answer with a challenge (the
 * RADIUS challenge screen) or a second factor (LoginResultHandler hands the answer on).
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.PasswordEditText
import com.volcengine.corplink.R
import unnamed.ClickHandler3
import unnamed.LoginBinding
import unnamed.LoginResultHandler
import unnamed.ToastUtils

/**
 * The RADIUS sign-in screen. Its factoryKind is 27, matching the ClickHandler3 number on its login
 * button, and it reuses the password layout.
 */
class LoginV2RadiusFragment : LoginV2BaseFragment() {
    override val factoryKind = 27
    @JvmField val mTag = "LoginV2RadiusFragment"
    lateinit var mBinding: LoginBinding
    /**
     * Holds the account of the last submission that passed both checks. It stays empty until then
     * and is not cleared afterwards.
     */
    @JvmField var mAccount: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_v2_password, container, false)
        // The second slot is null; the slots that follow are the account field, the password
        // field, the login button and the forgot-password link.
        mBinding = LoginBinding(root, null, root.findViewById(R.id.et_login_account), root.findViewById(R.id.et_login_password),
            root.findViewById(R.id.login_btn_login), root.findViewById(R.id.tv_forget_password))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This hint does two jobs: it prompts in the field, and it is the toast text when the
        // account is empty.
        mBinding.accountInput.hint = getString(R.string.login_account_input_hint, getString(R.string.login_v2_radius_account))
        // The forgot-password link is hidden on this screen.
        mBinding.forgetPassword.visibility = View.GONE
        mBinding.loginButton.setOnButtonClicked(ClickHandler3(this, 27))
        model.loginResult.observe(viewLifecycleOwner) { if (isResumed) LoginResultHandler(this, 0).invoke(it) }
    }

    /**
     * Delegates to onSubmit unchanged.
     */
    fun onCommitBtnClick() = onSubmit()

    fun onSubmit() {
        // The account is trimmed, so input of only spaces becomes empty and is rejected. Null text
        // becomes the empty string.
        val account = (mBinding.accountInput as ClearIconEditText).text?.toString()?.trim() ?: ""
        // The password is not trimmed, so leading and trailing spaces are sent as typed.
        val password = (mBinding.passwordInput as PasswordEditText).text
        if (account.isEmpty()) {
            // The message comes from the field's hint set in onViewCreated. A null hint shows a
            // null message.
            ToastUtils.show(Toast.LENGTH_SHORT, mBinding.accountInput.hint?.toString())
            return
        }
        if (password.isEmpty()) {
            ToastUtils.show(R.string.login_password_input_hint)
            return
        }
        // mAccount and the loading state are set only after both checks, just before the request,
        // so a rejected input changes neither.
        mAccount = account
        mBinding.loginButton.startLoading()
        // The login is sent with "radius" as its type and a null fourth argument. The direct
        // answer goes to LoginResultHandler 1, while the loginResult observer uses 0.
        model.login(account, password, "radius", null) { LoginResultHandler(this, 1).invoke(it) }
    }
}
