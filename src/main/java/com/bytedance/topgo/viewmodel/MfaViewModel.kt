/*
 * Runs the multi-factor verification flow: it looks up the MFA types for a scene, asks the server
 * to send a code, and verifies an entered code. Each call goes through launch together with the
 * ClearableLiveData holder meant for that response. Verification first obtains a DPoP binding for the
 * scene's purpose and builds the request body from it. Only after a successful response does it
 * pass the binding's key snapshot to onMfaVerified. The secondary constructor wires in the network
 * service and DpopManager, while the primary one takes these collaborators directly.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.base.dpop.DpopMfaPurpose
import com.bytedance.topgo.bean.MfaCodeResultBean
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.network.BaseResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.BaseViewModel
import unnamed.DpopBindingResult
import unnamed.DpopKeySnapshot
import unnamed.DpopRegistration
import org.json.JSONObject
import unnamed.ClearableLiveData
import unnamed.MfaApi
import unnamed.MfaUtils
import unnamed.ApiClient
import unnamed.SdkUtils

class MfaViewModel(
    application: Application,
    private val api: MfaApi,
    private val prepareBinding: suspend (DpopMfaPurpose) -> DpopBindingResult,
    private val onMfaVerified: suspend (DpopKeySnapshot) -> Unit,
) : BaseViewModel(application) {
    constructor(application: Application) : this(
        application = application,
        api = ApiClient.getMfaService(),
        prepareBinding = DpopRegistration::prepareBinding,
        onMfaVerified = { DpopRegistration.requestBinding(it) },
    )

    var mfaTypeBean = ClearableLiveData<MfaTypeBean>()
    var mfaSendResult = ClearableLiveData<MfaCodeResultBean>()
    var verifyMfaCodeResult = ClearableLiveData<MfaCodeResultBean>()

    fun checkVerifyCode(mfaScene: String, code: String, authType: String, error: ((errCode: Throwable) -> Unit)? = null) {
        // Only "get_otp" maps to a purpose. Any other scene throws here, in the caller's thread,
        // before launch runs anything.
        val purpose = when (mfaScene) {
            "get_otp" -> DpopMfaPurpose.GET_OTP
            else -> throw IllegalArgumentException("Unsupported DPoP MFA scene: $mfaScene")
        }
        launch(
            block = {
                val bindingResult = prepareBinding(purpose)
                runCatching {
                    SdkUtils.logInfo(
                        "DPoP",
                        "mfa verify started: purpose=$purpose, type=$authType, has_key=${bindingResult.snapshot != null}"
                    )
                }
                verifyCode(
                    bindingResult = bindingResult,
                    authType = authType,
                    code = code,
                )
            },
            liveData = verifyMfaCodeResult,
            error = error,
            true,
            true,
        )
    }

    private suspend fun verifyCode(
        bindingResult: DpopBindingResult,
        authType: String,
        code: String,
    ): BaseResponse<MfaCodeResultBean> {
        val requestBody = bindingResult.createRequestBody(
            authType = authType,
            code = code,
        )
        val response = api.verifyMfaCode(requestBody)
        runCatching {
            SdkUtils.logInfo(
                "DPoP",
                "mfa verify response: purpose=GET_OTP, type=$authType, code=${response.code}, result=${response.data?.result}"
            )
        }
        // The response is returned either way. The snapshot is forwarded only when
        // MfaUtils.isSuccess accepts the response and a snapshot exists, so a success without a
        // key finishes without binding.
        if (MfaUtils.isSuccess(response)) {
            bindingResult.snapshot?.let { onMfaVerified(it) }
        }
        return response
    }

    fun getMfaType(mfaScene: String) {
        launch(
            block = {
                api.getMfaTypesForScene(mfaScene)
            },
            liveData = mfaTypeBean,
            error = null,
            true,
        )
    }

    fun sendMfaCode(mfaScene: String, authType: String) {
        val json = JSONObject().apply {
            put("mfa_scene", mfaScene)
            put("code_type", authType)
        }
        // The body is JSON carrying mfa_scene and code_type, built before launch so that only the
        // network call runs in the block.
        val requestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        launch(
            block = {
                api.createMfaCode(requestBody)
            },
            liveData = mfaSendResult,
        )
    }
}
