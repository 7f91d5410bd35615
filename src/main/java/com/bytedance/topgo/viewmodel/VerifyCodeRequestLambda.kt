/*
 * A coroutine body that sends an MFA verification through the view model's api. The prepared DPoP
 * binding builds the request body from the code type and the entered code.
 */
package com.bytedance.topgo.viewmodel

import com.bytedance.topgo.bean.MfaCodeResultBean
import unnamed.DpopBindingResult
import com.bytedance.topgo.network.BaseResponse
import kotlinx.coroutines.CoroutineScope

private class VerifyCodeRequestLambda(
    private val viewModel: VpnMfaViewModel,
    private val binding: DpopBindingResult,
    private val type: String,
    private val code: String,
) : suspend (CoroutineScope) -> BaseResponse<MfaCodeResultBean> {
    override suspend fun invoke(scope: CoroutineScope): BaseResponse<MfaCodeResultBean> =
        viewModel.api.verifyMfaCode(binding.createRequestBody(type, code))
}
