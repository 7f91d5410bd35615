/*
 * Sign-in with a code sent to the mobile number (LoginMobileCallback: get the code, number typed,
 * country code picker, submit state). The code and the number go to the server, whose answer
 * names the next step.
 */
package com.bytedance.topgo.loginv2.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PhoneInputLayout
import com.volcengine.corplink.R
import unnamed.ClickHandler3
import unnamed.LoginMobileCallback
import unnamed.LoginPageBinding
import unnamed.ToastUtils

/**
 * The mobile tab's page. factoryKind 16 is its RepairAction kind for the shared model.
 */
class LoginV2FeilianMobileFragment : LoginV2BaseFragment() {
    val TAG = "LoginV2FeilianMobileFragment"
    override val factoryKind = 16
    lateinit var mBinding: LoginPageBinding
    val viewModel: LoginV2ViewModel get() = model

    /**
     * These casts read slots filled in onCreateView, so they are only valid after it has run.
     */
    private val phoneInput get() = mBinding.phoneInput as PhoneInputLayout
    private val codeInput get() = mBinding.codeInput as CodeInputLayout
    private val loginButton get() = mBinding.loginButton as LoadingButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_v2_feilian_mobile, container, false)
        // The order is phone layout, code layout, login button. It maps to firstView, secondView
        // and thirdView, which are copied into the named slots below.
        mBinding = LoginPageBinding(root, root.findViewById(R.id.layout_phone_input), root.findViewById(R.id.layout_code_input), root.findViewById(R.id.login_btn_login))
        mBinding.phoneInput = mBinding.firstView
        mBinding.codeInput = mBinding.secondView
        mBinding.loginButton = mBinding.thirdView
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Get-code starts disabled, before any number is typed.
        codeInput.setGetCodeEnabled(false)
        // Four events each go to a new LoginMobileCallback: kind 0 for the code layout's callback,
        // 1 for number changes, 2 for the country-code picker and 3 for code changes.
        codeInput.callback = unnamed.ValueCallback { LoginMobileCallback(this, 0).onResult(it) }
        phoneInput.phoneChangeListener = unnamed.ValueCallback { LoginMobileCallback(this, 1).onResult(it) }
        phoneInput.countryCodeListener = unnamed.ValueCallback { LoginMobileCallback(this, 2).onResult(it) }
        codeInput.codeChangeListener = unnamed.ValueCallback { LoginMobileCallback(this, 3).onResult(it) }
        loginButton.setOnButtonClicked(ClickHandler3(this, 18))
        // The isResumed check skips a value from an earlier page that LiveData delivers when this
        // view starts. A null result starts no countdown.
        model.sendCodeResult.observe(viewLifecycleOwner) { if (isResumed && it != null) codeInput.startCountdown() }
        model.loginResult.observe(viewLifecycleOwner) {
            if (isResumed) {
                loginButton.stopLoading()
                // The account handed on is the full number from getAllPhone, not only the typed
                // digits.
                handleLoginResult(phoneInput.getAllPhone(), it)
            }
        }
        updateSubmitState()
    }

    /**
     * The button uses phoneNum, the typed number, while onSubmit sends getAllPhone. Enabling and
     * sending look at different values.
     */
    fun updateSubmitState() {
        loginButton.setEnable(!phoneInput.phoneNum.isNullOrEmpty() && !codeInput.code.isNullOrEmpty())
    }

    /**
     * The number is checked before the code, and each empty value shows its own toast and stops.
     * Only when both are present does the spinner start.
     */
    fun onSubmit() {
        val phone = phoneInput.getAllPhone()
        val code = codeInput.code
        if (phone.isEmpty()) {
            ToastUtils.show(R.string.login_v2_phone_input_hint)
            return
        }
        if (code.isNullOrEmpty()) {
            ToastUtils.show(R.string.login_mfa_input_hint)
            return
        }
        loginButton.startLoading()
        // Arguments are "feilian", then "mobile" twice, then the full number and the code. The
        // lambda stops the spinner whenever verifyCode calls it.
        model.verifyCode("feilian", "mobile", "mobile", phone, code) { loginButton.stopLoading() }
    }

    @Deprecated("the country-code list answers with startActivityForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1002 is the request code this page matches for the country-code list. resultCode is not
        // checked, so any answer carrying data sets the "country_code" extra.
        if (requestCode == 1002 && data != null) {
            phoneInput.setCountryCode(data.getStringExtra("country_code"))
        }
    }
}
