/*
 * Sign-in with a one-time code the company's administrator gives the user (offered on the
 * second-factor page when no code arrives). The code is checked like the other codes
 * (LoginViewModel.verifyCode, type "admin_otp"); LoginAdminOtpCallback then asks for the user's
 * details (or the password rules when resetting) and hands the user on, counting wrong codes.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.volcengine.corplink.R
import unnamed.LoginAdminOtpCallback
import unnamed.ToastUtils

class LoginAdminOtpFragment : LoginBaseAccountFragment() {
    class Binding(val root: View, val codeInput: ClearIconEditText, val loadingButton: LoadingButton)

    lateinit var binding: Binding
    @get:JvmName("viewModelDelegate")
    private val viewModel: LoginViewModel by activityViewModels()
    @JvmField var forgetPassword = false
    /** Whether a user still on the initial password goes to set a password first. */
    @JvmField var checkStartPassword = true
    @JvmField var otpErrorCount = 0

    fun getViewModel(): LoginViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        forgetPassword = arguments?.getBoolean("forget_password", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_admin_otp, container, false)
        binding = Binding(root, root.findViewById(R.id.et_admin_otp), root.findViewById(R.id.login_btn_verify))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val owner = viewLifecycleOwner
        viewModel.verifyResult.observe(owner) { LoginAdminOtpCallback(this, 0).invoke(it) }
        viewModel.verifyError.observe(owner) { if (it != null) LoginAdminOtpCallback(this, 1).invoke(it) }
        viewModel.userInfo.observe(owner) { LoginAdminOtpCallback(this, 2).invoke(it) }
        viewModel.tenantConfig.observe(owner) { if (it != null) LoginAdminOtpCallback(this, 3).invoke(it) }
        view.findViewById<View>(R.id.iv_login_back).setOnClickListener { findNavController().popBackStack() }
        view.findViewById<TextView>(R.id.tv_admin_otp_desc).text =
            getString(R.string.login_admin_otp_desc, viewModel.loginSetting?.admin?.name ?: "")
        binding.loadingButton.setOnButtonClicked {
            val code = binding.codeInput.text?.toString()?.trim() ?: ""
            if (code.isEmpty()) {
                ToastUtils.show(R.string.login_mfa_input_hint)
            } else {
                binding.loadingButton.startLoading()
                viewModel.verifyCode(code, "admin_otp", forgetPassword)
            }
        }
    }

    fun handleUserInfo(userInfo: UserInfo) {
        signInWithUserInfo(userInfo)
    }
}
