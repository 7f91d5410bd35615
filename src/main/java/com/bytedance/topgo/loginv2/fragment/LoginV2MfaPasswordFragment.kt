/*
 * Second factor by the user's password (after a code or third-party sign-in; ClickHandler3 26
 * checks it, MfaPasswordCallback takes the answer).
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.LoadingButton
import com.volcengine.corplink.R
import unnamed.ClickHandler3
import unnamed.LoginPageBinding
import unnamed.MfaPasswordCallback

/**
 * The password screen. Its factoryKind is 26, the same number given to ClickHandler3 for its
 * button.
 */
class LoginV2MfaPasswordFragment : LoginV2BaseFragment() {
    override val factoryKind = 26
    lateinit var mBinding: LoginPageBinding
    val loginViewModel: LoginV2ViewModel get() = model

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_v2_mfa_password, container, false)
        // The order is reversed from the code screens: here the button is first and the password
        // field is second. Any cast on these slots must follow this order.
        mBinding = LoginPageBinding(root, root.findViewById(R.id.login_btn_verify), root.findViewById(R.id.et_login_password), null)
        // Only the button gets an alias. No inputView or codeInput is set for the password field.
        mBinding.loadingButton = mBinding.firstView
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (mBinding.firstView as LoadingButton).setOnButtonClicked(ClickHandler3(this, 26))
        // Results that arrive while the fragment is not resumed, such as the value LiveData
        // replays to a new observer, are skipped.
        model.loginResult.observe(viewLifecycleOwner) { if (isResumed) MfaPasswordCallback(this, 0).invoke(it) }
    }
}
