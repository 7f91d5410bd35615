/*
 * Company-account password page: the account (user id, mobile number or e-mail, chosen in the
 * drop-down) and the password; the answer (LoginResultCallback) names the next step. "Forgot
 * password" follows the company's setting: the reset by a code (LoginV2ForgetPwdMfaActivity), a
 * link or a hint.
 */
package com.bytedance.topgo.loginv2.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bytedance.topgo.loginv2.activity.LoginV2ForgetPwdMfaActivity
import com.bytedance.topgo.view.DialogUtils
import com.volcengine.corplink.R
import unnamed.DeepLinkRouter
import unnamed.LoginAccountSpinnerAdapter
import unnamed.LoginBinding
import unnamed.LoginResultCallback
import unnamed.SpinnerItemSelectedListener
import unnamed.ToastUtils

/**
 * The password tab's page. factoryKind 17 is its RepairAction kind for the shared model.
 */
class LoginV2FeilianPwdFragment : LoginV2BaseFragment() {
    override val logTag = "LoginV2FeilianPwdFragment"
    @JvmField val tag = "LoginV2FeilianPwdFragment"
    override val factoryKind = 17

    /**
     * Null until onCreateView. onViewCreated dereferences it with !!, and the other methods return
     * or do nothing while it is null.
     */
    @JvmField var mBinding: LoginBinding? = null
    /**
     * Starts as "userid", the first of ACCOUNT_TYPES, and is sent as the last argument of
     * model.login.
     */
    @JvmField var selectedAccountType: String = ACCOUNT_TYPES[0]
    /** The account of the last sign-in sent. */
    @JvmField var account: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_v2_feilian_pwd, container, false)
        // The views go in this order: type spinner, account field, password field, login button,
        // forgot-password link.
        mBinding = LoginBinding(
            root,
            root.findViewById(R.id.spinner_account_type),
            root.findViewById(R.id.et_login_account),
            root.findViewById(R.id.et_login_password),
            root.findViewById(R.id.login_btn_login),
            root.findViewById(R.id.tv_forget_password),
        )
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = mBinding!!
        // The adapter and SpinnerItemSelectedListener (kind 1) get the same copy of ACCOUNT_TYPES,
        // so spinner positions line up with the type strings.
        val types = ArrayList(ACCOUNT_TYPES)
        binding.accountTypeSpinner.adapter = LoginAccountSpinnerAdapter(getString(R.string.login_v2_account_userid), types)
        binding.accountTypeSpinner.onItemSelectedListener = SpinnerItemSelectedListener(this, types, 1)
        // Each answer goes to LoginResultCallback kind 0. The isResumed check skips a value left
        // from an earlier page that is delivered when this view starts.
        model.loginResult.observe(viewLifecycleOwner) { if (isResumed) LoginResultCallback(this, 0).invoke(it) }
        // ready passes a callback that does nothing. Submit runs only when ready returns true,
        // which is always the case when the activity is not a LoginV2Activity.
        binding.loginButton.setOnButtonClicked { if (ready({ _: Any? -> })) submit() }
        binding.forgetPassword.setOnClickListener { onForgetPassword() }
        // Called once here so the hint matches the starting type before the spinner reports
        // anything.
        onAccountTypeChanged()
    }

    /**
     * Picks the label for the hint. "email" gives the e-mail label, so the hint reads as the
     * account-input prompt for an e-mail. Any type other than "mobile" or "email" falls back to
     * the user-id label.
     */
    fun onAccountTypeChanged() {
        val name = when (selectedAccountType) {
            "mobile" -> R.string.login_v2_account_phone
            "email" -> R.string.login_v2_account_email
            else -> R.string.login_v2_account_userid
        }
        mBinding?.accountInput?.hint = getString(R.string.login_account_input_hint, getString(name))
    }

    /**
     * The account is trimmed but the password is sent as typed. An empty account shows the current
     * hint as its toast, so the message names the kind chosen in the spinner.
     */
    private fun submit() {
        val binding = mBinding ?: return
        val account = binding.accountInput.text?.toString()?.trim() ?: ""
        val password = binding.passwordInput.text
        if (account.isEmpty()) {
            ToastUtils.show(Toast.LENGTH_SHORT, binding.accountInput.hint?.toString())
            return
        }
        if (password.isEmpty()) {
            ToastUtils.show(R.string.login_password_input_hint)
            return
        }
        // The trimmed account is stored on the fragment before the request leaves.
        this.account = account
        binding.loginButton.startLoading()
        // Arguments are account, password, "feilian" and the chosen type. The reply lambda hands
        // its value to LoginResultCallback kind 1.
        model.login(account, password, "feilian", selectedAccountType) { LoginResultCallback(this, 1).invoke(it) }
    }

    private fun onForgetPassword() {
        // Nothing happens if the login settings have not arrived yet or have no forgetPassword
        // entry.
        val forget = model.mLoginSettingData.value?.forgetPassword ?: return
        // Any type other than these three does nothing. "link" and "tips" also do nothing when
        // their text is empty.
        when (forget.type) {
            "reset" -> startActivity(Intent(activity, LoginV2ForgetPwdMfaActivity::class.java))
            "link" -> if (!TextUtils.isEmpty(forget.link)) activity?.let { DeepLinkRouter.openLink(it, forget.link) }
            "tips" -> if (!TextUtils.isEmpty(forget.hint)) DialogUtils.showDialog(activity, forget.hint, null, null)
        }
    }

    /**
     * ACCOUNT_TYPES is also read by the OTP reset page. Its order is the spinner's order, and its
     * first entry is the starting type.
     */
    companion object {
        /** The kinds of account a company account can be named by. */
        val ACCOUNT_TYPES = listOf("userid", "mobile", "email")
    }
}
