/*
 * The change of the account's mobile number: the account home's mobile row (phoneEditFragment,
 * "from_account_info") and the identity check of the change_mobile scene (mobileChangeFragment)
 * open it. A code is sent to the new number (AccountViewModel.sendCode, answered in mfaSendResult)
 * and checked with it (checkCode, answered in verifyMobileChangeCodeResult: "success" or "fail");
 * once taken, the number is kept as the user's (ur_mobile) and the page returns to the home.
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.bean.MfaCodeResultBean
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.viewmodel.AccountViewModel
import com.volcengine.corplink.R
import unnamed.AppConfig
import unnamed.DensityUtils
import unnamed.ToastUtils
import unnamed.ToolbarBinding

class AccountMobileChangeFragment : Fragment() {
    val viewModel by activityViewModels<AccountViewModel>()
    private var timer: CountDownTimer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_account_mobile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = ToolbarBinding.bind(view.findViewById(R.id.toolbar))
        toolbar.idText.setText(R.string.account_mobile_title)
        toolbar.backButton.setOnClickListener { findNavController().navigateUp() }
        val current = AppConfig.getString("ur_mobile", "").orEmpty()
        view.findViewById<TextView>(R.id.tv_mobile_current).text =
            if (current.isEmpty()) "" else getString(R.string.account_mobile_current, current)
        val mobileInput = view.findViewById<EditText>(R.id.et_mobile_new)
        val codeInput = view.findViewById<EditText>(R.id.et_mobile_code)
        val send = view.findViewById<TextView>(R.id.tv_mobile_send)
        val message = view.findViewById<TextView>(R.id.tv_mobile_message)
        val submit = view.findViewById<LoadingButton>(R.id.btn_mobile_submit)

        send.setOnClickListener {
            val mobile = mobileInput.text.toString().trim()
            if (mobile.isEmpty()) {
                ToastUtils.show(getString(R.string.account_mobile_new_hint))
                return@setOnClickListener
            }
            viewModel.sendCode(mobile)
            startCountdown(send)
        }
        submit.setOnClickListener {
            val code = codeInput.text.toString().trim()
            if (code.isEmpty()) {
                ToastUtils.show(getString(R.string.login_mfa_input_hint))
                return@setOnClickListener
            }
            submit.startLoading()
            viewModel.checkCode(code)
        }
        viewModel.mfaSendResult.observeNew { result ->
            val to = (result as? MfaCodeResultBean)?.mobile ?: viewModel.newMobileNum
            message.text = getString(R.string.account_mobile_sent, to)
        }
        viewModel.verifyMobileChangeCodeResult.observeNew { result ->
            submit.stopLoading()
            if (result == "success") {
                val mobile = viewModel.newMobileNum.trim()
                AppConfig.putString("ur_mobile", mobile)
                viewModel.userInfo?.mobile = mobile
                ToastUtils.show(getString(R.string.account_mobile_changed))
                findNavController().popBackStack(R.id.accountHomeFragment, false)
            }
        }
    }

    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    /** The send link waits 60 s before it can send again. */
    private fun startCountdown(send: TextView) {
        timer?.cancel()
        send.isEnabled = false
        timer = object : CountDownTimer(60_000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                send.text = DensityUtils.formatSeconds((millisUntilFinished / 1000).coerceAtMost(59))
            }

            override fun onFinish() {
                send.isEnabled = true
                send.setText(R.string.account_mfa_send)
            }
        }.start()
    }

    /** Answers only values set after the page showed (the view model is shared with the other account pages). */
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
