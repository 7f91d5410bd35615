/*
 * Forgotten password by the one-time password: the account (user id, mobile number or e-mail)
 * and the authenticator's code; LoginOtpCallback takes the answer.
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bytedance.topgo.bean.LoginV2Result
import com.volcengine.corplink.R
import unnamed.ForgetPwdMfaOtpBinding
import unnamed.LoginAccountSpinnerAdapter
import unnamed.LoginOtpCallback
import unnamed.SpinnerItemSelectedListener
import unnamed.ToastUtils

/**
 * The OTP reset page. factoryKind 20 is its RepairAction kind.
 */
class LoginV2ForgetPwdMfaOTPFragment : LoginV2BaseFragment() {
    override val logTag = "LoginV2ForgetPwdMfaOTPFragment"
    override val factoryKind = 20
    @JvmField var mBinding: ForgetPwdMfaOtpBinding? = null
    /**
     * Starts as "userid", the first of the password page's ACCOUNT_TYPES, and is sent as the third
     * argument of verifyCode.
     */
    @JvmField var selectedAccountType: String = LoginV2FeilianPwdFragment.ACCOUNT_TYPES[0]
    /** Which reset this page serves ("forget_password"). */
    @JvmField var pageType: String = "forget_password"
    /**
     * Written by every submit, even one that stops at a toast. handleResult hands it on.
     */
    private var account = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_v2_forget_otp, container, false)
        // The views go in this order: type spinner, account field, OTP field, button.
        mBinding = ForgetPwdMfaOtpBinding(root, root.findViewById(R.id.spinner_account_type), root.findViewById(R.id.et_login_account),
            root.findViewById(R.id.et_mfa_otp), root.findViewById(R.id.login_btn_login))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = mBinding!!
        val types = ArrayList(LoginV2FeilianPwdFragment.ACCOUNT_TYPES)
        binding.accountTypeSpinner.adapter = LoginAccountSpinnerAdapter(getString(R.string.login_v2_account_userid), types)
        // The same list copy goes to the adapter and to SpinnerItemSelectedListener kind 2, so
        // positions map to type strings.
        binding.accountTypeSpinner.onItemSelectedListener = SpinnerItemSelectedListener(this, types, 2)
        binding.loadingButton.setText(getString(R.string.login_btn_next))
        // Unlike the password page, submit runs with no ready check.
        binding.loadingButton.setOnButtonClicked { submit() }
        // Each answer goes to LoginOtpCallback kind 0. The isResumed check skips a value left from
        // an earlier page.
        model.loginResult.observe(viewLifecycleOwner) { if (isResumed) LoginOtpCallback(this, 0).invoke(it) }
        onAccountTypeChanged()
    }

    /**
     * Turns the selected type into the hint. Any type other than "mobile" or "email" gets the
     * user-id label.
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
     * Both fields are trimmed. Account " u1 " with code " 123456" sends "u1" and "123456". An
     * empty account shows the current hint as its toast.
     */
    private fun submit() {
        val binding = mBinding ?: return
        account = binding.accountInput.text?.toString()?.trim() ?: ""
        val code = binding.codeInput.text?.toString()?.trim() ?: ""
        if (account.isEmpty()) {
            ToastUtils.show(Toast.LENGTH_SHORT, binding.accountInput.hint?.toString())
            return
        }
        if (code.isEmpty()) {
            ToastUtils.show(R.string.login_type_otp_hint)
            return
        }
        binding.loadingButton.startLoading()
        // Arguments are pageType, "otp", the chosen type, the account and the code. The reply
        // lambda goes to LoginOtpCallback kind 1.
        model.verifyCode(pageType, "otp", selectedAccountType, account, code) { LoginOtpCallback(this, 1).invoke(it) }
    }

    /**
     * The pageType argument is ignored. The stored account goes with the result to
     * LoginV2BaseFragment.handleLoginResult.
     */
    fun handleResult(pageType: String?, result: LoginV2Result?) = handleLoginResult(account, result)
}
