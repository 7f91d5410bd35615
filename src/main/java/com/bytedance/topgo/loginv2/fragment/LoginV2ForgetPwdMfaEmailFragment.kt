/*
 * Forgotten password by a code to the e-mail address (DispatchConsumer 12 sends it, ClickHandler3
 * 20 checks it, ForgetPwdEmailCallback takes the answer).
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.LoadingButton
import com.volcengine.corplink.R
import unnamed.ClickHandler3
import unnamed.DispatchConsumer
import unnamed.ForgetPwdEmailCallback
import unnamed.LoginPageBinding

/**
 * The e-mail reset page. factoryKind 18 is its RepairAction kind for the shared model.
 */
class LoginV2ForgetPwdMfaEmailFragment : LoginV2BaseFragment() {
    override val factoryKind = 18
    lateinit var mBinding: LoginPageBinding
    val viewModel: LoginV2ViewModel get() = model
    val loginViewModel: LoginV2ViewModel get() = model

    val emptyEmailHint: String get() = getString(R.string.login_account_input_hint, getString(R.string.login_v2_account_email))
    val emailError: String get() = emptyEmailHint

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reuses the e-mail sign-in layout. The login button becomes the "next" button further
        // down.
        val root = inflater.inflate(R.layout.fragment_login_v2_feilian_email, container, false)
        // The order is e-mail field, code layout, button. The e-mail field is stored in both
        // inputField and emailInput, and the button in nextButton.
        mBinding = LoginPageBinding(root, root.findViewById(R.id.et_login_email), root.findViewById(R.id.layout_code_input), root.findViewById(R.id.login_btn_login))
        mBinding.inputField = mBinding.firstView
        mBinding.emailInput = mBinding.firstView
        mBinding.codeInput = mBinding.secondView
        mBinding.nextButton = mBinding.thirdView
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The code layout and button are read straight from secondView and thirdView, which match
        // the order passed to LoginPageBinding.
        val code = mBinding.secondView as CodeInputLayout
        val next = mBinding.thirdView as LoadingButton
        next.setText(getString(R.string.login_btn_next))
        // Each callback of the code layout goes to a new DispatchConsumer of kind 12.
        code.callback = unnamed.ValueCallback { DispatchConsumer(this, 12).onResult(it) }
        next.setOnButtonClicked(ClickHandler3(this, 20))
        // A countdown starts only when the page is resumed and the value is not null. This skips a
        // value left from an earlier page.
        model.sendCodeResult.observe(viewLifecycleOwner) { if (isResumed && it != null) code.startCountdown() }
        // Each answer goes to ForgetPwdEmailCallback kind 0, with the same isResumed guard.
        model.loginResult.observe(viewLifecycleOwner) { if (isResumed) ForgetPwdEmailCallback(this, 0).invoke(it) }
    }
}
