/*
 * Asks the user to confirm with a biometric or the device's screen lock before the platform
 * authenticator makes or uses a keystore key (those keys open for a few seconds after such a
 * check). From API 29 it shows a BiometricPrompt: biometrics with a negative button when a strong
 * biometric is enrolled, otherwise the device credential. Below API 29 it starts the keyguard's
 * confirm-credential screen. A cancelled, refused or failed check gives a failed Result.
 */
package com.bytedance.fido_sdk.transports.android

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.bytedance.fido_sdk.FidoLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.UUID
import kotlin.coroutines.resume

/** The user check did not pass; code is the BiometricPrompt error code, or ERROR_CANCELED. */
class PlatformAuthException(val code: Int, message: String?) : Exception(message)

/**
 * A stateless helper: each call builds its own prompt or launcher and clears it up when it
 * finishes.
 */
object PlatformAuth {
    private const val TAG = "PlatformAuth"
    /**
     * The one code used for the negative button, a missing secure lock screen and a declined
     * confirm screen.
     */
    const val ERROR_CANCELED = 5

    /**
     * Picks the check by SDK level. Below API 29, subTitle and negBtnText are not used, because
     * the confirm screen takes only title and description.
     */
    suspend fun callDefault(
        activity: FragmentActivity,
        title: String,
        subTitle: String,
        description: String?,
        negBtnText: String,
    ): Result<Unit> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            biometricPrompt(activity, title, subTitle, description, negBtnText)
        } else {
            confirmCredential(activity, title, description)
        }

    /**
     * Resumes the coroutine at most once. The isActive checks drop any callback that arrives after
     * a first outcome or after cancellation.
     */
    private suspend fun biometricPrompt(
        activity: FragmentActivity,
        title: String,
        subTitle: String,
        description: String?,
        negBtnText: String,
    ): Result<Unit> = suspendCancellableCoroutine { cont ->
        val executor = activity.mainExecutor
        val builder = BiometricPrompt.Builder(activity).setTitle(title).setSubtitle(subTitle)
        // An empty or null description is not set.
        if (!description.isNullOrEmpty()) builder.setDescription(description)
        // BiometricPrompt will not build with neither a negative button nor device credential
        // allowed. That is why the button appears only in the biometric case and the other
        // branches allow the device credential instead.
        if (hasStrongBiometric(activity)) {
            builder.setNegativeButton(negBtnText, executor) { _, _ ->
                if (cont.isActive) cont.resume(Result.failure(PlatformAuthException(ERROR_CANCELED, negBtnText)))
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the prompt asks for the screen lock only. API 29 has only the deprecated
            // flag below.
            builder.setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL)
        } else {
            @Suppress("DEPRECATION")
            builder.setDeviceCredentialAllowed(true)
        }
        val signal = CancellationSignal()
        // Cancelling the coroutine cancels the prompt.
        cont.invokeOnCancellation { signal.cancel() }
        builder.build().authenticate(signal, executor, object : BiometricPrompt.AuthenticationCallback() {
            // No CryptoObject is passed, so the result is ignored. Success only means the check
            // passed.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                if (cont.isActive) cont.resume(Result.success(Unit))
            }

            // onAuthenticationFailed is not overridden, so a rejected finger leaves the prompt
            // open. Only a terminal error ends the call, with the prompt's own error code.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                FidoLogger.logger.w(TAG, "auth error $errorCode $errString")
                if (cont.isActive) cont.resume(Result.failure(PlatformAuthException(errorCode, errString?.toString())))
            }
        })
    }

    /**
     * A missing BiometricManager counts as no strong biometric, which sends the prompt to the
     * device credential. API 29 falls back to the argument-less canAuthenticate.
     */
    private fun hasStrongBiometric(context: Context): Boolean {
        val bm = context.getSystemService(BiometricManager::class.java) ?: return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
        } else {
            @Suppress("DEPRECATION")
            bm.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        }
    }

    /**
     * The keyguard gives no intent when there is no secure lock screen, so the call fails at once
     * without showing anything.
     */
    private suspend fun confirmCredential(activity: FragmentActivity, title: String, description: String?): Result<Unit> {
        val km = activity.getSystemService(KeyguardManager::class.java)
        @Suppress("DEPRECATION")
        val intent = km?.createConfirmDeviceCredentialIntent(title, description)
            ?: return Result.failure(PlatformAuthException(ERROR_CANCELED, "no secure lock screen"))
        return suspendCancellableCoroutine { cont ->
            var launcher: ActivityResultLauncher<Intent>? = null
            // Registering without a lifecycle owner works at any time but has to be undone by
            // hand, so both the result and cancellation unregister. The random key keeps
            // concurrent calls apart.
            launcher = activity.activityResultRegistry.register(
                "fido-confirm-" + UUID.randomUUID(),
                ActivityResultContracts.StartActivityForResult()
            ) { res ->
                launcher?.unregister()
                // A result that arrives after cancellation is dropped.
                if (!cont.isActive) return@register
                // Only RESULT_OK passes. Back or any other result fails with ERROR_CANCELED.
                cont.resume(
                    if (res.resultCode == Activity.RESULT_OK) Result.success(Unit)
                    else Result.failure(PlatformAuthException(ERROR_CANCELED, "confirm credential cancelled"))
                )
            }
            cont.invokeOnCancellation { launcher.unregister() }
            // Launched only after the cancellation handler is in place, so a cancel during the
            // screen still unregisters the launcher.
            launcher.launch(intent)
        }
    }
}
