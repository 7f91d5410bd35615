/*
 * Shows a dialog that asks for a one-time code sent by SMS or email, and runs in one of two modes
 * depending on whether the arguments carry a VPN request id. Without one, a fragment-scoped
 * MfaViewModel sends and checks codes, the fragment keeps its own sending flag and the set of
 * types it already sent to, and dismissal is reported through a fragment result. With one, the
 * activity-scoped VpnMfaViewModel owns selection, types and busy state, filtered by request id and
 * connection generation, and the dialog is shown or hidden by whether that connection still needs
 * a code. Every change funnels into updateView, which ends in updateButtonStates, which restarts
 * the resend countdown from per-type send times.
 */
package com.bytedance.topgo.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.viewmodel.MfaViewModel
import com.bytedance.topgo.viewmodel.VpnMfaPurpose
import com.bytedance.topgo.viewmodel.VpnMfaViewModel
import com.volcengine.corplink.R

import kotlinx.coroutines.launch

import java.util.Locale

import unnamed.DensityUtils
import unnamed.DialogNoticesCollector
import unnamed.RuntimePermissionsHelper as KeyboardUtils
import unnamed.OtpBinding
import unnamed.OtpVerifyClickListener
import unnamed.ToastUtils
import unnamed.VpnMfaState

class OTPVerifyDialogFragment : DialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every helper reads it through a null
     * check and does nothing once the view is gone.
     */
    var binding: OtpBinding? = null
    private val mfaViewModel: MfaViewModel by viewModels()
    /**
     * Shared with the activity, so VPN MFA state outlives this dialog and is matched to it by
     * request id and connection generation.
     */
    val vpnMfaViewModel: VpnMfaViewModel by activityViewModels()
    private var countDownTimer: CountDownTimer? = null
    /**
     * Only filled from VPN state; non-VPN mode derives its types from the arguments each time
     * instead.
     */
    var types: List<String> = emptyList()
    var selectedType: String? = null
    private var mobile: String? = null
    private var email: String? = null
    /**
     * Types a code was already requested for in this dialog, kept through recreation via the saved
     * state so automatic sends are not repeated.
     */
    private val attemptedTypes = LinkedHashSet<String>()
    /**
     * While true, the confirm and switch buttons, the code field and the resend link are disabled.
     */
    var sending = false
    /**
     * Posted with a delay on resume and removed on pause and view destruction, so it never runs
     * against a cleared binding.
     */
    private val showKeyboardRunnable = Runnable {
        binding?.etCode?.apply { requestFocus() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置对话框样式
        setStyle(STYLE_NO_TITLE, R.style.custom_dialog)
        // A saved selection wins over the argument's default type, keeping the user's choice after
        // recreation.
        selectedType = savedInstanceState?.getString(KEY_SELECTED_TYPE) ?: getMfaTypeBean()?.type
        mobile = getMfaTypeBean()?.mobile
        email = getMfaTypeBean()?.email
        savedInstanceState?.getStringArrayList(KEY_ATTEMPTED_TYPES)?.let(attemptedTypes::addAll)
        // Copies matching shared state synchronously, before any view exists, so the first layout
        // already reflects the VPN request.
        if (getVpnRequestId() != null) {
            restoreFromState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_otp_verify, container, false)
        // Id of the required child view looked up last; reported when it is missing.
        var missingId = R.id.btn_devide
        val btnDevide = ViewBindings.findChildViewById<View>(view, R.id.btn_devide)
        if (btnDevide != null) {
            missingId = R.id.btn_negative
            val btnNegative = ViewBindings.findChildViewById<Button>(view, R.id.btn_negative)
            if (btnNegative != null) {
                missingId = R.id.btn_positive
                val btnPositive = ViewBindings.findChildViewById<Button>(view, R.id.btn_positive)
                if (btnPositive != null) {
                    missingId = R.id.et_code
                    val etCode = ViewBindings.findChildViewById<EditText>(view, R.id.et_code)
                    if (etCode != null) {
                        missingId = R.id.iv_close
                        val ivClose = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_close)
                        if (ivClose != null) {
                            missingId = androidx.media.R.id.line1
                            val line1 = ViewBindings.findChildViewById<View>(view, androidx.media.R.id.line1)
                            if (line1 != null) {
                                missingId = R.id.tv_desp
                                val tvDesp = ViewBindings.findChildViewById<TextView>(view, R.id.tv_desp)
                                if (tvDesp != null) {
                                    missingId = R.id.tv_timer
                                    val tvTimer = ViewBindings.findChildViewById<TextView>(view, R.id.tv_timer)
                                    if (tvTimer != null) {
                                        missingId = R.id.tv_title
                                        val tvTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_title)
                                        if (tvTitle != null) {
                                            val binding = OtpBinding(
                                                view as ConstraintLayout,
                                                btnDevide,
                                                btnNegative,
                                                btnPositive,
                                                etCode,
                                                ivClose,
                                                line1,
                                                tvDesp,
                                                tvTimer,
                                                tvTitle
                                            )
                                            this.binding = binding
                                            return binding.root
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some required child is missing; a layout without these views cannot be
        // used.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.ivClose.setOnClickListener {
            dismiss()
        }
        binding.btnNegative.setOnClickListener(OtpVerifyClickListener(this, 1))
        binding.tvTimer.setOnClickListener {
            selectedType?.let(::sendOTP)
        }
        binding.btnPositive.setOnClickListener {
            submitOtp()
        }
        binding.etCode.doAfterTextChanged {
            updateButtonStates()
        }
        // Without a VPN request the MFA view model drives the dialog; otherwise the shared VPN MFA state does.
        if (getVpnRequestId() == null) {
            // Picks up a send already in flight, such as one started before the dialog was
            // recreated.
            sending = mfaViewModel.isShowLoading.value == true
            mfaViewModel.verifyMfaCodeResult.observe(viewLifecycleOwner) {
                sending = false
                updateView()
                // Only an accepted code reaches this result (failures go to the error callback):
                // the page that asked for it (HomeFragment shows the OTP codes) hears of it and
                // the dialog closes.
                parentFragmentManager.setFragmentResult("get_otp_verified", Bundle.EMPTY)
                dismiss()
            }
            mfaViewModel.mfaSendResult.observe(viewLifecycleOwner) {
                sending = false
                updateView()
            }
            mfaViewModel.isShowLoading.observe(viewLifecycleOwner) {
                sending = it == true
                updateButtonStates()
            }
            // Any alert or logout from the view model closes the dialog rather than showing it
            // inside the code entry.
            mfaViewModel.alertMsg.observe(viewLifecycleOwner) {
                this@OTPVerifyDialogFragment.dismiss()
            }
            mfaViewModel.logout.observe(viewLifecycleOwner) {
                this@OTPVerifyDialogFragment.dismiss()
            }
        } else {
            // Both collectors run in the view lifecycle scope, so they stop when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch { vpnMfaViewModel.state.collect { collectState(it) } }
            // Notices for this dialog (code sent, failed verification) are shown while it is on screen.
            viewLifecycleOwner.lifecycleScope.launch(block = DialogNoticesCollector(this@OTPVerifyDialogFragment))
            viewLifecycleOwner.lifecycleScope.launch {
                // Pending changes can decide whether the dialog should be visible, so the view is
                // refreshed on each emission.
                VpnMfaAdapter.getInstance().pending.collect {
                    updateView()
                }
            }
        }
        updateView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; in non-VPN mode the attempted set keeps it from sending twice for
        // the same type.
        autoSendIfNeeded()
        // Focus is requested half a second later, giving the dialog window time to appear first.
        binding?.etCode?.postDelayed(showKeyboardRunnable, 500)
    }

    override fun onPause() {
        binding?.etCode?.removeCallbacks(showKeyboardRunnable)
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_SELECTED_TYPE, selectedType)
        // Copied into an ArrayList because the bundle only stores that list type.
        outState.putStringArrayList(KEY_ATTEMPTED_TYPES, ArrayList(attemptedTypes))
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Stops ticks that would otherwise keep refreshing the resend text after the view is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        binding?.etCode?.removeCallbacks(showKeyboardRunnable)
        binding?.root?.let { KeyboardUtils.hideKeyboard(it) }
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        val dm = resources.displayMetrics
        // The dialog takes 85% of the screen width, e.g. 918 px on a 1080 px wide display.
        dialog?.window?.setLayout((dm.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // In VPN mode the dialog stays created but hidden until this connection is pending and
        // needs a code.
        if (getVpnRequestId() == null || isPendingConnectionMfa()) {
            dialog?.show()
        } else {
            dialog?.hide()
        }
    }

    fun updateView() {
        val binding = binding ?: return
        val vpnMode = getVpnRequestId() != null
        val available = if (vpnMode) types else getAvailableTypes()
        // In non-VPN mode an unusable selection falls back to the first available type; e.g. a
        // bean type " Email " is normalized to "email" in the list but not in the selection, so
        // the selection is reset. With no types it becomes null and the title is blank.
        if (!vpnMode && selectedType !in available) selectedType = available.firstOrNull()
        binding.tvTitle.text = when (selectedType) {
            "mobile" -> getString(R.string.otp_mfa_title_sms)
            "email" -> getString(R.string.otp_mfa_title_email)
            else -> null
        }.orEmpty()

        val currentValue = when (selectedType) {
            "mobile" -> mobile
            "email" -> email
            else -> null
        }
        binding.tvDesp.text = if (currentValue.isNullOrBlank()) {
            getString(R.string.otp_mfa_msg_default)
        } else {
            getString(R.string.otp_mfa_msg, currentValue)
        }
        // The switch button names the other delivery channel; when there is none it shows the
        // generic negative label, and tapping it leaves the selection unchanged.
        val alternative = available.firstOrNull { it != selectedType && (it == "mobile" || it == "email") }
        binding.btnNegative.text = when (alternative) {
            "mobile" -> getString(R.string.account_mfa_sms)
            "email" -> getString(R.string.account_mfa_email)
            else -> getString(R.string.alert_negative_btn)
        }
        // Only VPN mode hides the code field for the "otp" type and the resend link for types
        // other than SMS and email.
        if (vpnMode) {
            binding.etCode.visibility = if (selectedType != "otp") View.VISIBLE else View.GONE
            binding.tvTimer.visibility = if (selectedType == "mobile" || selectedType == "email") View.VISIBLE else View.GONE
            binding.btnPositive.text = getString(R.string.dialog_ok)
        }
        updateButtonStates()
        // Repeats the onStart visibility check because pending or shared state can change after
        // the dialog started.
        if (getVpnRequestId() == null || isPendingConnectionMfa()) {
            dialog?.show()
        } else {
            dialog?.hide()
        }
    }

    private fun updateButtonStates() {
        val binding = binding ?: return
        // In VPN mode confirm does not depend on a selected type, since the shared state decides
        // what is verified.
        binding.btnPositive.isEnabled = !sending && (getVpnRequestId() != null || selectedType != null)
        binding.btnNegative.isEnabled = !sending
        binding.etCode.isEnabled = !sending
        // End of the resend cooldown on the elapsed-realtime clock.
        val resendEndpoint = SystemClock.elapsedRealtime() + getRemainingCooldown(selectedType)
        countDownTimer?.cancel()
        countDownTimer = null
        updateResendText(resendEndpoint)
        // The endpoint is fixed once and handed to the timer, so each tick recomputes the
        // remaining time from the clock instead of counting ticks.
        val remaining = resendEndpoint - SystemClock.elapsedRealtime()
        if (remaining > 0) countDownTimer = ResendTimer(remaining, resendEndpoint).start()
    }

    private fun updateResendText(resendEndpoint: Long) {
        val binding = binding ?: return
        // Negative remainders clamp to zero, which is what enables the resend link.
        val millisUntilFinished = (resendEndpoint - SystemClock.elapsedRealtime()).coerceAtLeast(0)
        val enabled = !sending && millisUntilFinished == 0L
        binding.tvTimer.isEnabled = enabled
        binding.tvTimer.text = if (millisUntilFinished > 0) {
            // Whole seconds are shown, capped at 59; e.g. 40,500 ms left shows 40, and a fresh
            // 60,000 ms wait shows 59.
            val seconds = (millisUntilFinished.coerceAtLeast(0) / 1000).coerceAtMost(59)
            DensityUtils.formatSeconds(seconds)
        } else {
            getString(R.string.otp_mfa_again)
        }
        // The link's color follows its enabled state, blue when a resend is allowed and gray
        // otherwise.
        val color = if (binding.tvTimer.isEnabled) R.color.blue_base else R.color.text_content_gray
        binding.tvTimer.setTextColor(resources.getColor(color))
    }

    private fun switchType() {
        val availableTypes = if (getVpnRequestId() != null) types else getAvailableTypes()
        // From mobile it looks for email; from email, "otp" or no selection it looks for mobile.
        // If that type is unavailable, nothing changes.
        val target = if (selectedType == "mobile") {
            availableTypes.firstOrNull { it == "email" }
        } else {
            availableTypes.firstOrNull { it == "mobile" }
        } ?: return
        if (!availableTypes.contains(target) || target == selectedType || sending) return
        selectedType = target
        updateView()
        // In non-VPN mode the first switch to a type sends a code automatically; later switches
        // rely on the resend link.
        if (getVpnRequestId() == null && target !in attemptedTypes) sendOTP(target)
    }

    fun getAvailableTypes(): List<String> {
        // Merges the type list with the single default type, then trims, lowercases and
        // deduplicates; e.g. types [" Mobile", "EMAIL", "push"] with type "mobile" yields
        // ["mobile", "email"].
        val typeList = getMfaTypeBean()?.type?.let { listOf(it) } ?: emptyList()
        return getMfaTypeBean()?.types.orEmpty()
            .plus(typeList)
            .map { it.trim().lowercase(Locale.ROOT) }
            .filter { it == "mobile" || it == "email" }
            .distinct()
    }

    fun autoSendIfNeeded() {
        if (getVpnRequestId() != null) {
            // The VPN view model receives both ids; if the generation argument is absent, nothing
            // is sent.
            vpnMfaViewModel.autoSend(getVpnRequestId() ?: return, getVpnConnectionGeneration() ?: return)
            return
        }
        // The set's add returns false for a type already attempted, so each type is auto-sent at
        // most once. It is marked even when a running cooldown blocks this send.
        val type = selectedType?.takeIf { it != "otp" && attemptedTypes.add(it) } ?: return
        if (!sending && getRemainingCooldown(type) == 0L) sendOTP(type)
    }

    fun sendOTP(type: String) {
        if (getVpnRequestId() != null) {
            vpnMfaViewModel.sendCode(getVpnRequestId() ?: return, getVpnConnectionGeneration() ?: return)
            return
        }
        // Drops the request while another is in flight or the cooldown is still running.
        if (sending || getRemainingCooldown(type) > 0) return
        attemptedTypes.add(type)
        sending = true
        // Raising the shared loading flag keeps the observer holding sending true until a result
        // arrives.
        mfaViewModel.isShowLoading.value = true
        updateButtonStates()
        mfaViewModel.sendMfaCode("get_otp", type)
    }

    fun submitOtp() {
        val binding = binding ?: return
        if (sending) return
        val code = binding.etCode.text.toString()
        // A blank code is rejected locally with a hint and no request is made.
        if (code.isBlank()) {
            ToastUtils.show(getString(R.string.login_mfa_input_hint))
            return
        }
        val type = selectedType
        if (type == null && getVpnRequestId() == null) return
        // The dialog is disabled before the request starts, so a double tap cannot submit twice.
        sending = true
        updateView()
        if (getVpnRequestId() == null) {
            mfaViewModel.checkVerifyCode(
                "get_otp",
                code,
                type ?: return
            ) {
                // The non-VPN callback re-enables the dialog; in VPN mode the busy flag in the
                // shared state does that instead.
                sending = false
                updateView()
            }
        } else {
            vpnMfaViewModel.verify(
                getVpnRequestId() ?: return,
                getVpnConnectionGeneration() ?: return,
                code
            )
        }
    }

    private fun collectState(state: VpnMfaState?) {
        // Ignores states for another request, another purpose or an older connection generation,
        // such as a previous attempt on the same activity.
        if (state?.purpose != VpnMfaPurpose.CONNECTION
            || state.requestId != getVpnRequestId()
            || state.connectionGeneration != getVpnConnectionGeneration()
        ) return
        selectedType = state.type
        types = state.types
        mobile = state.mobile
        email = state.email
        sending = state.busy
        updateView()
    }

    /**
     * Applies the same filter as collectState but only to the current value, and does not touch
     * views because it runs in onCreate.
     */
    fun restoreFromState(): Boolean {
        val state = vpnMfaViewModel.state.value ?: return false
        if (state.purpose != VpnMfaPurpose.CONNECTION
            || state.requestId != getVpnRequestId()
            || state.connectionGeneration != getVpnConnectionGeneration()
        ) return false
        selectedType = state.type
        types = state.types
        mobile = state.mobile
        email = state.email
        sending = state.busy
        return true
    }

    /**
     * True only when the shared state targets this connection request, the adapter's pending
     * request is the same one, and that state still requires a code.
     */
    private fun isPendingConnectionMfa(): Boolean {
        val state = vpnMfaViewModel.state.value
        return state?.purpose == VpnMfaPurpose.CONNECTION
                && state.requestId == getVpnRequestId()
                && VpnMfaAdapter.getInstance().pending.value?.requestId == getVpnRequestId()
                && state.requiresVerificationCode()
    }

    override fun onDismiss(dialog: DialogInterface) {
        binding?.root?.let { KeyboardUtils.hideKeyboard(it) }
        if (getVpnRequestId() == null) {
            // Only non-VPN callers get a dismissal result; VPN flows learn the outcome through the
            // shared state.
            parentFragmentManager.setFragmentResult("get_otp_dismissed", Bundle.EMPTY)
        }
        super.onDismiss(dialog)
    }

    override fun onCancel(dialog: DialogInterface) {
        // Runs on back press or an outside tap but not on dismiss(), so closing through the close
        // icon does not cancel the VPN request.
        getVpnRequestId()?.let { VpnMfaAdapter.getInstance().cancel(it, getVpnConnectionGeneration() ?: return@let) }
        super.onCancel(dialog)
    }

    private fun getMfaTypeBean(): MfaTypeBean? =
        arguments?.getSerializable("get_otp_types") as? MfaTypeBean

    fun getVpnRequestId(): String? = arguments?.getString("vpn_request_id")

    /**
     * The key check is needed because a missing long would otherwise read as 0 instead of null.
     */
    fun getVpnConnectionGeneration(): Long? =
        arguments?.takeIf { it.containsKey("vpn_connection_generation") }?.getLong("vpn_connection_generation")

    // For resend countdown.
    private inner class ResendTimer(
        millisInFuture: Long,
        private val resendEndpoint: Long
    ) : CountDownTimer(millisInFuture, 1000) {
        // Both callbacks redraw from the fixed endpoint, so the text ends on the resend label when
        // the timer finishes.
        override fun onTick(millisUntilFinished: Long) {
            updateResendText(resendEndpoint)
        }

        override fun onFinish() {
            updateResendText(resendEndpoint)
        }
    }

    private companion object {
        const val COUNT_DOWN_SECONDS = 60
        const val KEY_SELECTED_TYPE = "selected_type"
        const val KEY_ATTEMPTED_TYPES = "attempted_types"

        /**
         * Remaining wait from the last send time of that type, on the wall clock. E.g. a code sent
         * 20 s ago leaves 60,000 − 20,000 = 40,000 ms. If the clock moved back before the send
         * time, the value clamps to the full 60,000. Unsent types and others give 0.
         */
        fun getRemainingCooldown(selectedType: String?): Long {
            val now = System.currentTimeMillis()
            val startedAt = when (selectedType) {
                "mobile" -> TopGoApplication.lastMobileCodeSentAt
                "email" -> TopGoApplication.lastEmailCodeSentAt
                else -> 0L
            }
            return if (startedAt > 0L) {
                val duration = COUNT_DOWN_SECONDS * 1000L
                (duration - (now - startedAt)).coerceIn(0L, duration)
            } else {
                0
            }
        }
    }
}
