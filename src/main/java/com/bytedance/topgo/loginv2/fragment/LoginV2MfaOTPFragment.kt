/*
 * Second factor by the one-time password of the user's authenticator (OtpFragmentClickListener:
 * 0 checks it, 1 explains where to find it; MfaVerifyCallback takes the answer).
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.LoadingButton
import com.volcengine.corplink.R
import unnamed.LoginPageBinding
import unnamed.MfaVerifyCallback
import unnamed.OtpFragmentClickListener

/**
 * The screen that checks an authenticator's one-time password. Its factoryKind is 25, and it
 * exposes model through getViewModel instead of a property.
 */
class LoginV2MfaOTPFragment : LoginV2BaseFragment() {
    override val factoryKind = 25
    lateinit var mBinding: LoginPageBinding

    fun getViewModel(): LoginV2ViewModel = model

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_v2_mfa_otp, container, false)
        // Unlike the code screens, all three slots are filled: the OTP field, the verify button
        // and the help text. The thirdView!! below would throw if the help view were missing from
        // the layout.
        mBinding = LoginPageBinding(root, root.findViewById(R.id.et_mfa_otp), root.findViewById(R.id.login_btn_verify), root.findViewById(R.id.tv_mfa_otp_help))
        // inputView and firstView name the same edit text.
        mBinding.inputView = mBinding.firstView
        mBinding.loadingButton = mBinding.secondView
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (mBinding.loadingButton as LoadingButton).setOnButtonClicked(OtpFragmentClickListener(this, 0))
        // A single listener class serves both views and chooses its action by number: 1 here, 0 on
        // the verify button.
        mBinding.thirdView!!.setOnClickListener(OtpFragmentClickListener(this, 1))
        // isResumed filters out the login result LiveData re-delivers when the observer first
        // becomes active.
        model.loginResult.observe(viewLifecycleOwner) { if (isResumed) MfaVerifyCallback(this, 0).invoke(it) }
    }
}
