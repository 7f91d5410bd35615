/*
 * A coroutine body that calls the stored send-code call and returns its response unchanged; the
 * scope receiver is unused.
 */
package com.bytedance.topgo.viewmodel

import com.bytedance.topgo.bean.MfaCodeResultBean
import com.bytedance.topgo.network.BaseResponse
import kotlinx.coroutines.CoroutineScope

private class SendCodeRequestLambda(
    private val call: suspend () -> BaseResponse<MfaCodeResultBean>,
) : suspend (CoroutineScope) -> BaseResponse<MfaCodeResultBean> {
    override suspend fun invoke(scope: CoroutineScope): BaseResponse<MfaCodeResultBean> = call()
}
