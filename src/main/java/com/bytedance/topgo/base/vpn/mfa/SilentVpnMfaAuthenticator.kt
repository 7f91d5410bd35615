/*
 * Tries to finish the VPN MFA step with no user input by using a locally generated OTP. It fetches
 * the offered MFA types, needs "otp" among them, prepares the DPoP binding, reads the local code
 * and verifies it, then requests the binding on success. After each suspending call, isCurrent is
 * checked, and a superseded attempt gets an empty result. Server and HTTP failures become an
 * MfaMessageEvent with the OTP text redacted.
 */
package com.bytedance.topgo.base.vpn.mfa

import com.bytedance.topgo.base.dpop.DpopMfaPurpose
import com.bytedance.topgo.bean.LogoutReason
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.viewmodel.VpnMfaOperation
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import unnamed.ApiProvider
import unnamed.OtpDbHelper
import unnamed.DpopBindingResult
import unnamed.DpopRegistration
import unnamed.MfaApi
import unnamed.MfaMessageEvent
import unnamed.MfaUtils
import unnamed.OtpGenerator

/**
 * localOtp yields null when the active account id is 0, so no OTP is read without an account.
 */
class SilentVpnMfaAuthenticator(
    private val api: MfaApi = ApiProvider.mfaApi(),
    private val localOtp: () -> String? = {
        val id = OtpDbHelper.getInstance().currentAccountId()
        if (id == 0) null else OtpGenerator.currentCode(id)
    },
    private val prepareBinding: suspend () -> DpopBindingResult = { DpopRegistration.prepareBinding(DpopMfaPurpose.VPN) },
) {

    // Runs on the IO dispatcher. It returns an empty result, neither verified nor failed, when the
    // attempt is stale, "otp" is not offered, or no usable local code exists.
    suspend fun authenticate(
        onOtpAttempt: () -> Unit,
        isCurrent: () -> Boolean,
    ): SilentVpnMfaResult = withContext(Dispatchers.IO) {
        // Stays null until a code is read, which lets failureFromErrorBase tell a type-lookup
        // failure from a verify failure.
        var otpForRedaction: String? = null
        var failureBase: BaseResponse<*>? = null
        try {
            val typeResp = api.getMfaTypes("vpn", "otp,mobile,email")
            if (!isCurrent()) return@withContext SilentVpnMfaResult()
            // A nonzero code here is reported as a TYPE failure, because no OTP has been read yet.
            if (typeResp.code != 0) {
                failureBase = typeResp
            } else {
                val types = (typeResp.data as MfaTypeBean?)?.let { MfaUtils.filterTypes(it) } ?: emptyList()
                if (!types.contains("otp")) return@withContext SilentVpnMfaResult()

                val binding = prepareBinding()
                if (!isCurrent()) return@withContext SilentVpnMfaResult()

                // The local OTP is redacted from any failure text built below.
                val otp = localOtp()?.takeIf { it.isNotBlank() } ?: return@withContext SilentVpnMfaResult()
                otpForRedaction = otp

                onOtpAttempt()
                val verify = api.verifyMfaCode(
                    binding.createRequestBody("otp", otp),
                )
                if (!isCurrent()) return@withContext SilentVpnMfaResult()
                if (MfaUtils.isSuccess(verify)) {
                    binding.snapshot?.let { DpopRegistration.requestBinding(it) }
                    // isCurrent is checked again after the binding request, so a result that went
                    // stale meanwhile is not reported as verified.
                    return@withContext SilentVpnMfaResult(verified = isCurrent())
                }
                failureBase = verify
            }
        } catch (e: Exception) {
            // Rethrown so that coroutine cancellation still propagates instead of becoming a
            // failure result.
            if (e is CancellationException) throw e
            if (e is ActionError) {
                failureBase = BaseResponse<Any>().apply {
                    code = e.errorCode
                    message = e.errorMessage
                    action = e.action
                    logoutReason = e.logoutReason
                }
                return@withContext failureFromErrorBase(failureBase, otpForRedaction)
            }
            // The error body is parsed as a BaseResponse. If parsing fails or the exception is of
            // any other kind, failureBase stays null and the result is empty.
            if (e is HttpException) {
                try {
                    val errorStream = e.response()?.errorBody()
                    if (errorStream != null) {
                        failureBase = errorStream.use { Gson().fromJson(it.charStream(), BaseResponse::class.java) }
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        failureFromErrorBase(failureBase, otpForRedaction)
    }

    private fun failureFromErrorBase(
        errorBase: BaseResponse<*>?,
        otp: String?,
    ): SilentVpnMfaResult {
        // Without a server response there is nothing to report, so the result is empty.
        errorBase ?: return SilentVpnMfaResult()

        val operation = if (otp == null) VpnMfaOperation.TYPE else VpnMfaOperation.VERIFY
        // A zero code is replaced by the fallback 20210005, so the event never carries 0.
        val code = errorBase.code.takeIf { it != 0 } ?: 20210005
        return SilentVpnMfaResult(
            failure = MfaMessageEvent(
                operation,
                code,
                redact(otp, errorBase.message),
                errorBase.action,
                errorBase.logoutReason?.let { LogoutReason(redact(otp, it.scene)).apply { reason = redact(otp, it.reason) } },
            ),
        )
    }

    // For example, with OTP "123456", "bad code 123456" becomes "bad code [redacted]". Null text
    // becomes "".
    private fun redact(otp: String?, text: String?): String =
        (if (otp == null) text.orEmpty() else text.orEmpty().replace(otp, "[redacted]"))
}
