/*
 * Three flow collectors push view-model output into the two MFA dialog fragments.
 * MfaFragmentCollector ignores the emitted state and asks the OTP fragment to restore itself,
 * clearing the typed code when the selected type changed. MfaEventFragmentCollector shows one-off
 * notices (toasts, alerts, a logout prompt) only for events that match the fragment's current
 * request id and connection generation. DpopFragmentCollector closes the device-key dialog once
 * registration is over; otherwise it redraws the views from the state, runs the resend cooldown
 * timer and shows a spinning or finished progress icon.
 */
package unnamed

import android.content.Context
import android.os.CountDownTimer
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.view.isVisible
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.fragment.DPOPMfaDialogFragment
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment
import com.bytedance.topgo.viewmodel.DpopMfaProgress
import com.bytedance.topgo.viewmodel.VpnMfaOperation
import com.bytedance.topgo.viewmodel.VpnMfaPurpose
import com.volcengine.corplink.R
import kotlinx.coroutines.flow.FlowCollector

class MfaFragmentCollector(
    private val fragment: OTPVerifyDialogFragment,
) : FlowCollector<VpnMfaState?> {
    override suspend fun emit(value: VpnMfaState?) {
        // Read before restoreFromState so that a change of type can be detected, since a code
        // typed for the old method does not fit the new one.
        val previousType = fragment.selectedType
        // The emitted value itself is not read; a false return skips both the clearing and
        // updateView.
        if (fragment.restoreFromState()) {
            if (previousType != fragment.selectedType) {
                fragment.binding?.etCode?.text?.clear()
            }
            fragment.updateView()
        }
    }
}

class MfaEventFragmentCollector(
    private val fragment: OTPVerifyDialogFragment,
) : FlowCollector<MfaEvent> {
    override suspend fun emit(value: MfaEvent) {
        // Events from another request or an older connection generation are dropped, as are those
        // the view model says not to show, so stale notices never reach this dialog.
        if (value.requestId == fragment.getVpnRequestId() &&
            value.connectionGeneration == fragment.getVpnConnectionGeneration() &&
            fragment.vpnMfaViewModel.shouldShowNotice(value)
        ) {
            when (val payload = value.payload) {
                is CodeSentEvent -> ToastUtils.show(fragment.getString(R.string.mfa_code_send_success))
                is MfaMessageEvent -> {
                    // Only a verify operation clears the typed code; other operations keep it.
                    if (payload.operation == VpnMfaOperation.VERIFY) fragment.binding?.etCode?.text?.clear()
                    // kind picks the surface: logout opens the activity's logout dialog with the
                    // message and extra, alert opens an alert, and anything else becomes a toast.
                    // The dialog paths do nothing if the host is not a BaseActivity.
                    when (payload.kind) {
                        "logout" -> (fragment.activity as? BaseActivity)?.showLogoutDialog(
                            fragment.requireContext().buildMessage(payload) to payload.extra,
                        )
                        "alert" -> {
                            val message = fragment.requireContext().buildMessage(payload)
                            (fragment.activity as? BaseActivity)?.showAlert(message)
                        }
                        else -> ToastUtils.show(Toast.LENGTH_SHORT, fragment.requireContext().buildMessage(payload))
                    }
                }
            }
        }
    }
}

class DpopFragmentCollector(
    private val fragment: DPOPMfaDialogFragment,
) : FlowCollector<VpnMfaState?> {
    override suspend fun emit(value: VpnMfaState?) {
        when {
            // A null, finished or non-registration state closes the dialog; allowing state loss
            // keeps this from throwing after the host has saved its state.
            value == null || value.finished || value.purpose != VpnMfaPurpose.DEVICE_KEY_REGISTRATION -> fragment.dismissAllowingStateLoss()
            // With no views bound the state is dropped and nothing is drawn.
            fragment.binding != null -> {
                val views = fragment.binding ?: return
                // Without a notice nothing is redrawn.
                val notice = value.notice ?: return
                val registration = value.isDeviceKeyRegistrationPending
                val method = value.type
                val progress = value.registrationProgress
                // A code input is shown only for mobile or email before any progress starts:
                // method mobile with progress null gives code true, while the same method during
                // VERIFYING gives false.
                val code = progress == null && (method == "mobile" || method == "email")
                val otp = method == "otp"
                // The offered type after the current one, wrapping round to the first, becomes the
                // switch target of the secondary button.
                val alternate = value.types.getOrNull((value.types.indexOf(method) + 1) % value.types.size.coerceAtLeast(1))?.takeIf { it != method }
                val canCancel = notice.allowSkip
                // allowSkip controls back-press cancel, outside-touch cancel and the close icon
                // together.
                fragment.isCancelable = canCancel
                fragment.dialog?.setCanceledOnTouchOutside(canCancel)

                views.closeIcon.isVisible = canCancel
                views.progressTitle.text = notice.title
                views.progressSubtitle.text = notice.content
                views.headerContainer.isVisible = progress == null
                views.formGroup.isVisible = progress == null
                views.hintText.isVisible = code
                val target = if (method == "mobile") value.mobile else value.email
                views.hintText.text = if (target.isNullOrBlank()) fragment.getString(R.string.otp_mfa_msg_default)
                else fragment.getString(R.string.otp_mfa_msg, target)
                views.codeInput.isVisible = code
                views.clearIcon.isVisible = code && views.codeInput.text?.isNotEmpty() == true
                views.inputHint.isVisible = code
                views.primaryButton.isVisible = registration || code || otp
                views.primaryButton.text = notice.primaryButton.isBlank().let { if (it) fragment.getString(R.string.dialog_ok) else notice.primaryButton }
                // A registration step can be confirmed with no method chosen; otherwise a method
                // is required, and nothing is clickable while busy.
                views.primaryButton.isEnabled = !value.busy && (registration || method != null)
                // During registration the secondary button appears only when skipping is allowed;
                // otherwise it appears if another method exists or skipping is allowed.
                views.secondaryButton.isVisible = registration && canCancel || (!registration && (alternate != null || canCancel))
                // Shows the notice's secondary label (or cancel when blank) unless an alternate
                // method exists outside registration; in that case it names that method.
                views.secondaryButton.text = if (registration || alternate == null) notice.secondaryButton.isBlank().let { if (it) fragment.getString(R.string.dialog_cancel) else notice.secondaryButton } else when (alternate) {
                    "email" -> fragment.getString(R.string.account_mfa_email)
                    "mobile" -> fragment.getString(R.string.account_mfa_sms)
                    "otp" -> fragment.getString(R.string.account_mfa_otp)
                    else -> fragment.getString(R.string.dialog_cancel)
                }
                views.secondaryButton.isEnabled = !value.busy
                // The row is shown only when both buttons are.
                views.buttonRow.isVisible = views.secondaryButton.isVisible && views.primaryButton.isVisible
                views.codeInput.isEnabled = !value.busy

                // Any running timer is cancelled on every redraw, so only one countdown at a time
                // updates the resend button.
                if (progress != null) {
                    fragment.countDownTimer?.cancel()
                    fragment.countDownTimer = null
                } else {
                    fragment.countDownTimer?.cancel()
                    fragment.countDownTimer = null
                    val now = System.currentTimeMillis()
                    // The last send time for the method counts only when a code input is shown and
                    // a send has been recorded.
                    val sent = when (method) {
                        "mobile" -> TopGoApplication.lastMobileCodeSentAt
                        "email" -> TopGoApplication.lastEmailCodeSentAt
                        else -> 0L
                    }.takeIf { code && it > 0L }
                    // Remaining time of a 60-second window: a code sent 15000 ms ago gives 45000
                    // ms, and results outside 0..60000 are clamped to that range.
                    val cooldown = sent?.let { (60000L - (now - it)).coerceIn(0L, 60000L) } ?: 0L
                    fragment.setResendCooldown(cooldown, value.busy)
                    if (cooldown != 0L) {
                        // Ticks each second with the remaining milliseconds and finishes with 0,
                        // using the busy flag of the state that started it.
                        fragment.countDownTimer = object : CountDownTimer(cooldown, 1000L) {
                            override fun onTick(millisUntilFinished: Long) {
                                fragment.setResendCooldown(millisUntilFinished, value?.busy ?: false)
                            }

                            override fun onFinish() {
                                fragment.setResendCooldown(0L, value?.busy ?: false)
                            }
                        }.start()
                    }
                }

                views.progressIcon.isVisible = progress != null
                when (progress) {
                    // With no progress the spinner is stopped.
                    null -> views.progressIcon.clearAnimation()
                    else -> {
                        // Progress hides the form, so the focus and soft keyboard are dropped as
                        // well.
                        views.codeInput.clearFocus()
                        val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(views.root.windowToken, 0)
                        val success = progress == DpopMfaProgress.SUCCESS
                        // Success always uses the fixed progress title; other stages prefer the
                        // notice title and fall back to the fixed one when it is blank.
                        views.progressTitle.text = if (success) fragment.getString(R.string.dpop_mfa_progress_title) else notice.title.isBlank().let { if (it) fragment.getString(R.string.dpop_mfa_progress_title) else notice.title }
                        views.progressSubtitle.text = when (progress) {
                            DpopMfaProgress.VERIFYING -> notice.content.isBlank().let { if (it) fragment.getString(R.string.dpop_mfa_verifying) else notice.content }
                            DpopMfaProgress.UPGRADING -> fragment.getString(R.string.dpop_mfa_upgrading)
                            DpopMfaProgress.SUCCESS -> fragment.getString(R.string.dpop_mfa_success)
                        }
                        views.progressIcon.setImageResource(if (success) R.drawable.ic_dpop_mfa_success else R.drawable.ic_dpop_mfa_loading)
                        when {
                            success -> views.progressIcon.clearAnimation()
                            // The rotation starts only when none is running, so repeated VERIFYING
                            // or UPGRADING states do not restart it; it turns once per second
                            // about its centre, without end.
                            views.progressIcon.animation == null -> views.progressIcon.startAnimation(
                                android.view.animation.RotateAnimation(
                                    0f,
                                    360f,
                                    android.view.animation.Animation.RELATIVE_TO_SELF,
                                    0.5f,
                                    android.view.animation.Animation.RELATIVE_TO_SELF,
                                    0.5f,
                                ).apply {
                                    duration = 1000L
                                    repeatCount = android.view.animation.Animation.INFINITE
                                    interpolator = LinearInterpolator()
                                },
                            )
                        }
                    }
                }

                // lastError holds the error already shown: a null error resets it, the same error
                // again is ignored, and a new one clears the code input and is shown as a toast
                // once.
                when (val error = value.error) {
                    null -> fragment.lastError = null
                    fragment.lastError -> Unit
                    else -> {
                        fragment.lastError = error
                        fragment.binding?.codeInput?.text?.clear()
                        ToastUtils.show(Toast.LENGTH_SHORT, error)
                    }
                }
            }
            else -> Unit
        }
    }
}
