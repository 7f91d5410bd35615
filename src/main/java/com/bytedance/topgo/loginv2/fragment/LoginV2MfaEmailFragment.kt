/*
 * Second factor by a code sent to the user's e-mail address (DispatchConsumer 16 sends it,
 * ClickHandler3 23 checks it; MfaEmailCallback takes the answer).
 */
package com.bytedance.topgo.loginv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.loginv2.viewmodel.LoginV2ViewModel
import com.bytedance.topgo.view.CodeInputLayout
import com.volcengine.corplink.R
import unnamed.ClickHandler3
import unnamed.DispatchConsumer
import unnamed.LoginPageBinding
import unnamed.MfaEmailCallback

/**
 * The screen that checks an e-mailed code. Its factoryKind, 23, is the same number passed to
 * ClickHandler3 for the verify button. The model it observes is not declared here, so the code and
 * login results come from the view model the base fragment holds.
 */
class LoginV2MfaEmailFragment : LoginV2BaseFragment() {
    override val factoryKind = 23
    lateinit var mBinding: LoginPageBinding
    /**
     * A getter with no backing field: each read returns the base fragment's model at that moment,
     * never a stored copy.
     */
    val viewModel: LoginV2ViewModel get() = model

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_v2_mfa_code, container, false)
        // Slot order matters: the first view is the code input and the second is the verify
        // button. No third view is passed. The casts in onViewCreated rely on this order.
        mBinding = LoginPageBinding(root, root.findViewById(R.id.layout_code_input), root.findViewById(R.id.login_btn_verify), null)
        // codeInput and loadingButton are set to the same objects as firstView and secondView, so
        // either name reaches the same view.
        mBinding.codeInput = mBinding.firstView
        mBinding.loadingButton = mBinding.secondView
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mBinding is lateinit and is assigned only in onCreateView, so this read must come after
        // it, as the fragment lifecycle ensures.
        val code = mBinding.firstView as CodeInputLayout
        view.findViewById<TextView>(R.id.tv_mfa_tip).text =
            getString(R.string.login_mfa_email_msg, (activity as? LoginV2MfaActivity)?.mfaEmail ?: "")
        code.callback = unnamed.ValueCallback { DispatchConsumer(this, 16).onResult(it) }
        mBinding.secondView!!.let { (it as com.bytedance.topgo.view.LoadingButton).setOnButtonClicked(ClickHandler3(this, 23)) }
        // LiveData hands its last value to a new observer once the view is started, which is
        // before the fragment is resumed. The isResumed check therefore skips that replay, and
        // only a fresh, non-null send result starts the countdown.
        model.sendCodeResult.observe(viewLifecycleOwner) { if (isResumed && it != null) code.startCountdown() }
        // The same isResumed guard keeps an old login result from being handled again when the
        // view is recreated.
        model.loginResult.observe(viewLifecycleOwner) { if (isResumed) MfaEmailCallback(this, 0).invoke(it) }
    }
}
