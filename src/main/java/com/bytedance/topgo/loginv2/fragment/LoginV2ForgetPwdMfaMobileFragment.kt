/*
 * Forgotten password by a code to the mobile number (ForgetPwdMfaClickAction: 0 sends it, 1 the
 * country codes; ClickHandler3 21 checks it; LoginV2MfaCallback takes the answers).
 */
package com.bytedance.topgo.loginv2.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.CodeInputLayout
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PhoneInputLayout
import com.volcengine.corplink.R
import unnamed.ClickHandler3
import unnamed.ForgetPwdMfaClickAction
import unnamed.LoginPageBinding
import unnamed.LoginV2MfaCallback
import unnamed.RepairAction

/**
 * The mobile reset page. factoryKind 19 is its RepairAction kind.
 */
class LoginV2ForgetPwdMfaMobileFragment : LoginV2BaseFragment() {
    override val factoryKind = 19
    lateinit var mBinding: LoginPageBinding
    val binding: LoginPageBinding get() = mBinding
    /**
     * Both this delegate and model look up LoginV2ViewModel in the activity's store under the same
     * class key, so they return the same instance.
     */
    val viewModelLazy = activityViewModels<LoginV2ViewModel> { RepairAction(this, 19).invoke() as ViewModelProvider.Factory }
    val loginViewModel: LoginV2ViewModel get() = viewModelLazy.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_v2_feilian_mobile, container, false)
        // Here firstView is the code layout and secondView the phone layout, the reverse of the
        // mobile sign-in page. The slots below follow this order.
        mBinding = LoginPageBinding(root, root.findViewById(R.id.layout_code_input), root.findViewById(R.id.layout_phone_input), root.findViewById(R.id.login_btn_login))
        mBinding.codeInput = mBinding.firstView
        mBinding.phoneInput = mBinding.secondView
        mBinding.nextButton = mBinding.thirdView
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val code = mBinding.codeInput as CodeInputLayout
        val phone = mBinding.phoneInput as PhoneInputLayout
        val next = mBinding.nextButton as LoadingButton
        // The login button is relabelled as "next".
        next.setText(getString(R.string.login_btn_next))
        // Each code-layout callback goes to ForgetPwdMfaClickAction kind 0, and each country-code
        // event to kind 1.
        code.callback = unnamed.ValueCallback { ForgetPwdMfaClickAction(this, 0).onResult(it) }
        phone.countryCodeListener = unnamed.ValueCallback { ForgetPwdMfaClickAction(this, 1).onResult(it) }
        next.setOnButtonClicked(ClickHandler3(this, 21))
        // sendCodeResult goes to LoginV2MfaCallback kind 0, null values included. loginResult goes
        // to kind 1. Both are behind the isResumed check.
        loginViewModel.sendCodeResult.observe(viewLifecycleOwner) { if (isResumed) LoginV2MfaCallback(this, 0).invoke(it) }
        loginViewModel.loginResult.observe(viewLifecycleOwner) { if (isResumed) LoginV2MfaCallback(this, 1).invoke(it) }
    }

    @Deprecated("the country-code list answers with startActivityForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1002 with any data sets the country code. resultCode is not checked.
        if (requestCode == 1002 && data != null) {
            (mBinding.phoneInput as PhoneInputLayout).setCountryCode(data.getStringExtra("country_code"))
        }
    }
}
