/*
 * Submits the user's answer to an MFA push prompt and fetches the prompt's details, each through
 * the inherited launch with this class's lazily built ApiService. verifyMfaPush and closeMfaPush
 * send the same JSON body to the same endpoint and differ only in which observable gets the reply.
 * getMfaPushInfo publishes to mfaPushInfo and sets showFailMsg.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.MfaPushInfoBean
import com.bytedance.topgo.network.BaseResponse
import org.json.JSONObject
import unnamed.ApiService
import unnamed.BaseViewModel
import unnamed.ClearableLiveData
import unnamed.ApiClient

class MfaPushConfirmViewModel(context: Application) : BaseViewModel(context) {

    val api: ApiService by lazy {
        ApiClient.createService(ApiService::class.java)
    }

    val verifyResult = ClearableLiveData<CommonStringResultBean>()
    val cancelResult = ClearableLiveData<CommonStringResultBean>()
    val closeResult = ClearableLiveData<CommonStringResultBean>()
    val mfaPushInfo = ClearableLiveData<List<MfaPushInfoBean>>()

    fun verifyMfaPush(
        messageId: String,
        checkResult: String,
        mfaType: String,
        callBack: ((Throwable) -> Unit)? = null,
    ) {
        // The body is built before launch, so the request lambda only sends it.
        val jsonObject = JSONObject()
        jsonObject.put("message_id", messageId)
        jsonObject.put("mfa_type", mfaType)
        jsonObject.put("check_result", checkResult)
        val requestBody =
            jsonObject.toString().createJsonRequestBody()

        launch(
            {
                api.submitMfaPushResult(requestBody)
            },
            if ("confirm" == checkResult) verifyResult else cancelResult,
            callBack,
            true,
            true
        )
    }

    fun closeMfaPush(
        messageId: String,
        checkResult: String,
        mfaType: String,
        callBack: ((Throwable) -> Unit)? = null,
    ) {
        val jsonObject = JSONObject()
        jsonObject.put("message_id", messageId)
        jsonObject.put("mfa_type", mfaType)
        jsonObject.put("check_result", checkResult)
        val requestBody =
            jsonObject.toString().createJsonRequestBody()

        launch(
            { api.submitMfaPushResult(requestBody) },
            closeResult,
            callBack,
            true,
            true
        )
    }

    fun getMfaPushInfo() {
        launch(
            { api.getMfaPushInfo() },
            mfaPushInfo,
            showFailMsg = true
        )
    }
}
