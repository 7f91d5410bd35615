/*
 * Second-factor page of the sign-in (and of the forgotten-password reset): a code sent by SMS or
 * e-mail (sent when the page opens and again from the countdown link) or a one-time password.
 * MfaClickListener handles the page's taps (back, help, "no code", resend, verify, switching to
 * the account's other methods); LoginMfaCallback handles the answers: the code was sent, the
 * code is right (then the user's details, or the company's password rules when resetting), and
 * wrong codes (a second wrong one-time password explains what to check).
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.volcengine.corplink.R
import unnamed.DensityUtils
import unnamed.LoginMfaCallback
import unnamed.LoginV2Binding
import unnamed.MfaClickListener

class LoginMfaFragment : LoginBaseAccountFragment() {
    lateinit var mBinding: LoginV2Binding
    @get:JvmName("viewModelDelegate")
    private val viewModel: LoginViewModel by activityViewModels()

    fun getViewModel(): LoginViewModel = viewModel
    fun loginViewModel(): LoginViewModel = viewModel

    @JvmField var mNavController: NavController? = null
    @JvmField var mLoginTypes: ArrayList<String>? = null
    @JvmField var mMfaType: String? = null
    @JvmField var mFirstType: String? = null
    @JvmField var mSecondType: String? = null
    @JvmField var loginByPassword = false
    @JvmField var forgetPassword = false
    /** The type the server said the last code went by ("mobile", "email"; "otp" for one-time passwords). */
    @JvmField var verifyType: String? = null
    @JvmField var otpErrorCount = 0
    @JvmField var mCountdownText: TextView? = null
    /** Length of the resend countdown, set when a code was sent. */
    @JvmField var mCountdownMillis = 60_000L
    private var timer: CountDownTimer? = null

    /** The code check goes to the reset (true) or to the sign-in (false). */
    @JvmField var mVerifyToken = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mMfaType = it.getString("mfa")
            mLoginTypes = it.getStringArrayList("auth")
            loginByPassword = it.getBoolean("login_by_pwd", false)
            forgetPassword = it.getBoolean("forget_password", false)
            mVerifyToken = forgetPassword
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_login_mfa, container, false)
        mBinding = LoginV2Binding(
            root,
            root.findViewById(R.id.tv_mfa_tip),
            root.findViewById(R.id.et_mfa_code),
            root.findViewById(R.id.et_mfa_otp),
            root.findViewById(R.id.login_btn_verify),
        )
        mCountdownText = root.findViewById(R.id.tv_mfa_countdown)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNavController = findNavController()
        val owner = viewLifecycleOwner
        viewModel.userInfo.observe(owner) { LoginMfaCallback(this, 0).invoke(it) }
        viewModel.tenantConfig.observe(owner) { if (it != null) LoginMfaCallback(this, 1).invoke(it) }
        viewModel.sendCodeResult.observe(owner) {
            LoginMfaCallback(this, 2).invoke(it)
            if (it != null) MfaClickListener(this, 3).onClick(mCountdownText)
        }
        viewModel.verifyResult.observe(owner) { LoginMfaCallback(this, 3).invoke(it) }
        viewModel.verifyError.observe(owner) { if (it != null) LoginMfaCallback(this, 4).invoke(it) }

        view.findViewById<View>(R.id.iv_login_back).setOnClickListener(MfaClickListener(this, 0))
        view.findViewById<View>(R.id.tv_mfa_otp_help).setOnClickListener(MfaClickListener(this, 1))
        view.findViewById<View>(R.id.tv_mfa_no_code).setOnClickListener(MfaClickListener(this, 2))
        mCountdownText?.setOnClickListener { if (timer == null) sendCode() }
        mBinding.loginButton.setOnButtonClicked(MfaClickListener(this, 4))
        val others = viewModel.getAuthTypeExcludeOne(mMfaType, if (forgetPassword) "password" else null, null, mLoginTypes)
        mFirstType = others.getOrNull(0)
        mSecondType = others.getOrNull(1)
        bindSwitch(view.findViewById(R.id.tv_auth1), mFirstType, MfaClickListener(this, 5))
        bindSwitch(view.findViewById(R.id.tv_auth2), mSecondType, MfaClickListener(this, 6))
        showType()
    }

    private fun bindSwitch(view: TextView, type: String?, listener: View.OnClickListener) {
        if (type == null) {
            view.visibility = View.GONE
        } else {
            view.text = viewModel.getAuthString(type)
            view.setOnClickListener(listener)
        }
    }

    /** Shows the field of the current method and, for a code, has it sent. */
    private fun showType() {
        val otp = "otp" == mMfaType
        (mBinding.otpInput as EditText).visibility = if (otp) View.VISIBLE else View.GONE
        (mBinding.codeInput as EditText).visibility = if (otp) View.GONE else View.VISIBLE
        mCountdownText?.visibility = if (otp) View.GONE else View.VISIBLE
        view?.findViewById<View>(R.id.tv_mfa_otp_help)?.visibility = if (otp) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.tv_mfa_no_code)?.visibility = if (otp) View.GONE else View.VISIBLE
        if (otp) {
            verifyType = "otp"
            mBinding.tvMfaTip.text = getString(R.string.login_type_otp_hint)
        } else {
            sendCode()
        }
    }

    private fun sendCode() {
        val type = mMfaType ?: return
        viewModel.sendCode(viewModel.account, type, forgetPassword)
    }

    /** Switches to another method of the account; the password goes back to the password page. */
    fun switchMfaType(type: String?) {
        when (type) {
            null -> return
            "password" -> mNavController?.popBackStack()
            "init_password" -> {
                val args = Bundle()
                args.putStringArrayList("auth", mLoginTypes)
                mNavController?.navigate(R.id.action_mfaFragment_to_loginInitPwdFragment, args)
            }
            else -> {
                val old = mMfaType
                mMfaType = type
                if (mFirstType == type) mFirstType = old else if (mSecondType == type) mSecondType = old
                view?.let {
                    bindSwitch(it.findViewById(R.id.tv_auth1), mFirstType, MfaClickListener(this, 5))
                    bindSwitch(it.findViewById(R.id.tv_auth2), mSecondType, MfaClickListener(this, 6))
                }
                timer?.cancel()
                timer = null
                showType()
            }
        }
    }

    /** The resend link counts down from mCountdownMillis and can be tapped again at the end. */
    fun startCountdown() {
        timer?.cancel()
        val text = mCountdownText ?: return
        timer = object : CountDownTimer(mCountdownMillis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                text.text = getString(R.string.login_mfa_countdown, DensityUtils.formatSeconds((millisUntilFinished + 999) / 1000))
            }

            override fun onFinish() {
                timer = null
                text.setText(R.string.login_get_code)
            }
        }.start()
    }

    fun onUserInfoLoaded(userInfo: UserInfo) {
        signInWithUserInfo(userInfo)
    }

    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }
}
