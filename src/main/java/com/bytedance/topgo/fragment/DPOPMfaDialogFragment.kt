/*
 * The dialog that registers this device's key (DPoP) after a second factor. MainActivity shows it
 * while the activity's VpnMfaViewModel holds a device-key registration. DpopFragmentCollector draws
 * it from that state (and closes it when the registration is over); DPOPMfaDialogClickListener
 * handles its taps: close (skip), resend, the secondary button (other method or skip) and the
 * primary one (confirm the registration or submit the code).
 */
package com.bytedance.topgo.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.viewmodel.VpnMfaViewModel
import com.volcengine.corplink.R
import kotlinx.coroutines.launch
import unnamed.ClickHandler3
import unnamed.DPOPMfaDialogClickListener
import unnamed.DensityUtils
import unnamed.DpopFragmentCollector
import unnamed.MfaDialogBinding

class DPOPMfaDialogFragment : DialogFragment() {
    /** Set between onCreateView and onDestroyView. */
    @JvmField
    var binding: MfaDialogBinding? = null
    private val mfaViewModel: VpnMfaViewModel by activityViewModels()

    /** The resend countdown DpopFragmentCollector runs. */
    @JvmField
    var countDownTimer: CountDownTimer? = null

    /** The state error last shown, so one error is shown once. */
    @JvmField
    var lastError: String? = null

    fun getViewModel(): VpnMfaViewModel = mfaViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MfaDialogBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.closeIcon.setOnClickListener(DPOPMfaDialogClickListener(this, 0))
        binding.inputHint.setOnClickListener(DPOPMfaDialogClickListener(this, 1))
        binding.secondaryButton.setOnClickListener(DPOPMfaDialogClickListener(this, 2))
        binding.primaryButton.setOnClickListener(DPOPMfaDialogClickListener(this, 3))
        binding.clearIcon.setOnClickListener(ClickHandler3(binding, 3))
        binding.codeInput.doAfterTextChanged {
            binding.clearIcon.isVisible = binding.codeInput.isVisible && !it.isNullOrEmpty()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            mfaViewModel.state.collect(DpopFragmentCollector(this@DPOPMfaDialogFragment))
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = resources.displayMetrics
        dialog?.window?.setLayout((dm.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** Back or an outside tap (only possible when the notice allows skipping) skips the registration. */
    override fun onCancel(dialog: DialogInterface) {
        mfaViewModel.dismissRegistration()
        super.onCancel(dialog)
    }

    override fun onDestroyView() {
        countDownTimer?.cancel()
        countDownTimer = null
        binding = null
        super.onDestroyView()
    }

    /** The resend link: the seconds left (at most 59) while [millisUntilFinished] runs, then "Resend". */
    fun setResendCooldown(millisUntilFinished: Long, busy: Boolean) {
        val link = binding?.inputHint ?: return
        link.isEnabled = !busy && millisUntilFinished <= 0L
        link.text = if (millisUntilFinished > 0L) {
            DensityUtils.formatSeconds((millisUntilFinished / 1000).coerceAtMost(59))
        } else {
            getString(R.string.otp_mfa_again)
        }
        link.setTextColor(resources.getColor(if (link.isEnabled) R.color.blue_base else R.color.text_content_gray))
    }
}
