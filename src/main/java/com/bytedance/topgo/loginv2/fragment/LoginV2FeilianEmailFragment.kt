/*
 * Sign-in with a code sent to the e-mail address (EmailCodeSender 0 gets the code). The code and
 * the address go to the server, whose answer names the next step.
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.LoadingButton
import com.volcengine.corplink.R
import unnamed.ClickHandler3
import unnamed.EmailCodeSender
import unnamed.LoginPageBinding
import unnamed.ToastUtils

/**
 * The e-mail tab's page. factoryKind 14 is the RepairAction kind used only if the activity has no
 * LoginV2ViewModel yet. Otherwise activityViewModels returns the existing one, so this page shares
 * its model with the other sign-in pages.
 */
class LoginV2FeilianEmailFragment : LoginV2BaseFragment() {
    override val factoryKind = 14
    /**
     * Set in onCreateView. Every getter below reads it, so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBinding: LoginPageBinding
    val viewModel: LoginV2ViewModel get() = model

    /** The toast for an empty address. */
    val namePhone: String get() = getString(R.string.login_account_input_hint, getString(R.string.login_v2_account_email))

    /**
     * Each getter casts a named slot of the binding on every call. The slots are filled in
     * onCreateView from firstView, secondView and thirdView.
     */
    private val emailInput get() = mBinding.emailInput as ClearIconEditText
    private val codeInput get() = mBinding.codeInput as CodeInputLayout
    private val loginButton get() = mBinding.loginButton as LoadingButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_v2_feilian_email, container, false)
        // The views go in a fixed order: e-mail field, code layout, login button. The next lines
        // copy them into the named slots, with the e-mail field in both emailInput and inputField.
        mBinding = LoginPageBinding(root, root.findViewById(R.id.et_login_email), root.findViewById(R.id.layout_code_input), root.findViewById(R.id.login_btn_login))
        mBinding.emailInput = mBinding.firstView
        mBinding.inputField = mBinding.firstView
        mBinding.codeInput = mBinding.secondView
        mBinding.loginButton = mBinding.thirdView
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new EmailCodeSender of kind 0 handles each callback of the code layout. Each change of
        // the typed code re-runs updateView.
        codeInput.callback = unnamed.ValueCallback { EmailCodeSender(this, 0).onResult(it) }
        codeInput.codeChangeListener = unnamed.ValueCallback { updateView() }
        loginButton.setOnButtonClicked(ClickHandler3(this, 17))
        // LiveData hands a value left by an earlier page to a new observer when the view starts,
        // before the fragment is resumed. The isResumed check skips that stale value. A null
        // result starts no countdown either.
        model.sendCodeResult.observe(viewLifecycleOwner) { if (isResumed && it != null) codeInput.startCountdown() }
        model.loginResult.observe(viewLifecycleOwner) {
            if (isResumed) {
                loginButton.stopLoading()
                // The address is passed as typed, untrimmed, as the account for the next step.
                handleLoginResult(emailInput.text?.toString(), it)
            }
        }
        updateView()
    }

    /**
     * Both checks use the raw text. A field of spaces enables the button, but onSubmit then trims
     * it to empty and shows the empty-address toast.
     */
    fun updateView() {
        loginButton.setEnable(!emailInput.text.isNullOrEmpty() && !codeInput.code.isNullOrEmpty())
    }

    fun onSubmit() {
        val email = emailInput.text?.toString()?.trim() ?: ""
        val code = codeInput.code
        if (email.isEmpty()) {
            ToastUtils.show(Toast.LENGTH_SHORT, namePhone)
            return
        }
        if (code.isNullOrEmpty()) {
            ToastUtils.show(R.string.login_mfa_input_hint)
            return
        }
        loginButton.startLoading()
        // Arguments are "feilian", then "email" twice, then the address and the code. The lambda
        // stops the spinner whenever verifyCode calls it. The loginResult observer also stops it
        // when an answer arrives.
        model.verifyCode("feilian", "email", "email", email, code) { loginButton.stopLoading() }
    }
}
