/*
 * The RADIUS server's challenge during a RADIUS sign-in (first sign-in version): the answer is
 * checked like a code (type "radius_challenge"); then the user's details are fetched and the user
 * goes on.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VerifyCodeResult
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.volcengine.corplink.R
import unnamed.RepairAction
import unnamed.ToastUtils

/**
 * Takes the answer to the RADIUS challenge and sends it with verifyCode, then chains through the
 * activity-shared view model: a verifyResult whose result is "success" calls getUserInfo, and a
 * non-null userInfo goes to signInWithUserInfo. LiveData hands a new observer the value it already
 * holds, so a result or user left by an earlier page is acted on as soon as this view is created.
 */
class LoginRadiusChallengeFragment : LoginBaseAccountFragment() {
    /**
     * The cast throws ClassCastException if invoke returns anything but a factory.
     */
    private val viewModel: LoginViewModel by activityViewModels {
        RepairAction(this, 12).invoke() as ViewModelProvider.Factory
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_login_v2_radius_challenge, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.findViewById<ClearIconEditText>(R.id.et_challenge_code)
        val button = view.findViewById<LoadingButton>(R.id.login_btn_verify)
        view.findViewById<View>(R.id.iv_login_back).setOnClickListener { findNavController().popBackStack() }
        viewModel.verifyResult.observe(viewLifecycleOwner) {
            // Loading stops on every result; a null result or any value other than "success" does
            // nothing more.
            button.stopLoading()
            if ("success" == (it as VerifyCodeResult?)?.result) viewModel.getUserInfo()
        }
        viewModel.verifyError.observe(viewLifecycleOwner) {
            button.stopLoading()
            // A null error only stops loading.
            if (it != null) viewModel.handleNetworkError(it as Throwable)
        }
        viewModel.userInfo.observe(viewLifecycleOwner) { (it as UserInfo?)?.let { user -> signInWithUserInfo(user) } }
        button.setOnButtonClicked {
            // Null text becomes "", and an input of spaces alone trims to empty and only shows the
            // hint.
            val code = input.text?.toString()?.trim() ?: ""
            if (code.isEmpty()) {
                ToastUtils.show(R.string.login_mfa_input_hint)
            } else {
                button.startLoading()
                viewModel.verifyCode(code, "radius_challenge", false)
            }
        }
    }
}
