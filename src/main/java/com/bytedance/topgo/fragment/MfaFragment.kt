/*
 * The identity check of the account pages before a sensitive change: the page's "issue" argument is
 * the scene (change_password, change_mobile, register_passkey) and "mfaType" the account's methods
 * (MfaTypeBean). A code is sent by SMS or e-mail (when the method is shown and again from the send
 * link), or a one-time password is typed. MfaFragmentCallback handles the answers: the code was
 * sent (the message names where), the check (then the scene's next page), the company's password
 * rules, and failures (a second wrong one-time password explains what to check).
 * The account home's password row opens this page as its verify step ("start_password", no scene
 * and no methods): the check is then for the password, with the account's methods asked of the
 * server (/api/mfa/type).
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.viewmodel.AccountViewModel
import com.volcengine.corplink.R
import unnamed.AccountMfaBinding
import unnamed.DensityUtils
import unnamed.MfaActivityProvider
import unnamed.MfaFragmentCallback
import unnamed.SourceHolder
import com.bytedance.topgo.network.RXLoadCallback
import com.bytedance.topgo.network.RxUtils
import unnamed.ToastUtils

class MfaFragment : Fragment() {
    lateinit var mfaBinding: AccountMfaBinding
    val viewModel: AccountViewModel by activityViewModels(factoryProducer = MfaActivityProvider(this, 0))

    /** What the check is for (the "issue" argument). */
    @JvmField var scene: String? = null
    /** The method in use: "mobile", "email" or "otp". */
    @JvmField var verifyType: String? = null
    @JvmField var otpErrorCount = 0
    private var types: List<String> = emptyList()
    private val sentTypes = HashSet<String>()
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scene = arguments?.getString("issue")
            ?: "change_password".takeIf { arguments?.containsKey("start_password") == true }
        setTypes(arguments?.getSerializable("mfaType") as? MfaTypeBean)
        if (arguments?.containsKey("mfaType") != true) {
            RxUtils.processRxObservable(SourceHolder.defaultSource.service.getMfaType(), object : RXLoadCallback<MfaTypeBean>(viewModel) {
                override fun loadSuccess(model: MfaTypeBean?) {
                    setTypes(model)
                    if (view != null) showType()
                }

                override fun loadFail(e: Throwable) {
                    viewModel.handleNetworkError(e)
                }
            })
        }
    }

    private fun setTypes(bean: MfaTypeBean?) {
        types = (bean?.types.orEmpty() + listOfNotNull(bean?.type))
            .filter { it == "mobile" || it == "email" || it == "otp" }
            .distinct()
        verifyType = bean?.type?.takeIf { it in types } ?: types.firstOrNull()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mfaBinding = AccountMfaBinding.inflate(inflater, container, false)
        return mfaBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mfaBinding.toolbar.backButton.setOnClickListener { findNavController().navigateUp() }
        // Results already held by the shared view model (an earlier visit) are not answered again.
        viewModel.mfaSendResult.observeNew { MfaFragmentCallback(this, 1).invoke(it) }
        viewModel.verifyMfaCodeResult.observeNew { MfaFragmentCallback(this, 2).invoke(it) }
        viewModel.tenantConfig.observeNew { if (it != null) MfaFragmentCallback(this, 0).invoke(it) }
        viewModel.verifyError.observeNew { if (it != null) MfaFragmentCallback(this, 3).invoke(it) }
        mfaBinding.sendButton.setOnClickListener { verifyType?.let(::sendCode) }
        mfaBinding.switchText.setOnClickListener {
            val next = types.getOrNull((types.indexOf(verifyType) + 1) % types.size.coerceAtLeast(1))?.takeIf { it != verifyType } ?: return@setOnClickListener
            verifyType = next
            mfaBinding.codeInput.text?.clear()
            showType()
        }
        mfaBinding.submitButton.setOnClickListener {
            val type = verifyType ?: return@setOnClickListener
            val code = mfaBinding.codeInput.text.toString().trim()
            if (code.isEmpty()) {
                ToastUtils.show(getString(R.string.login_mfa_input_hint))
                return@setOnClickListener
            }
            mfaBinding.submitButton.startLoading()
            viewModel.checkVerifyCode(code, scene, type)
        }
        showType()
    }

    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    /** Shows the method in use; a code method not sent to yet on this page is sent to now. */
    private fun showType() {
        val type = verifyType
        val otp = type == "otp"
        mfaBinding.sendButton.isVisible = !otp && type != null
        mfaBinding.messageText.text = if (otp) getString(R.string.account_mfa_otp_msg) else ""
        val other = types.getOrNull((types.indexOf(type) + 1) % types.size.coerceAtLeast(1))?.takeIf { it != type }
        mfaBinding.switchText.isVisible = other != null
        mfaBinding.switchText.text = when (other) {
            "mobile" -> getString(R.string.account_mfa_sms)
            "email" -> getString(R.string.account_mfa_email)
            "otp" -> getString(R.string.account_mfa_otp)
            else -> ""
        }
        if (type != null && !otp && sentTypes.add(type)) sendCode(type)
    }

    private fun sendCode(type: String) {
        viewModel.sendMfaCode(type, scene)
        startCountdown()
    }

    /** The send link waits 60 s before it can send again. */
    private fun startCountdown() {
        timer?.cancel()
        mfaBinding.sendButton.isEnabled = false
        timer = object : CountDownTimer(60_000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                mfaBinding.sendButton.text = DensityUtils.formatSeconds((millisUntilFinished / 1000).coerceAtMost(59))
            }

            override fun onFinish() {
                mfaBinding.sendButton.isEnabled = true
                mfaBinding.sendButton.text = getString(R.string.otp_mfa_again)
            }
        }.start()
    }

    private fun <T> LiveData<T>.observeNew(onChanged: (T) -> Unit) {
        val held = value
        var first = true
        observe(viewLifecycleOwner) {
            val stale = first && held != null && it === held
            first = false
            if (!stale) onChanged(it)
        }
    }
}
