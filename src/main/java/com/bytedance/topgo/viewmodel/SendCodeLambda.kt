/*
 * Runs an MFA send-code call on the IO dispatcher and turns its response or error into a
 * CodeSentEvent or a failure. It delivers that result only if the request is still current.
 */
package com.bytedance.topgo.viewmodel

import unnamed.CodeSentEvent
import unnamed.MfaMessageEvent
import unnamed.VpnMfaResults
import unnamed.VpnMfaState
import com.bytedance.topgo.bean.MfaCodeResultBean
import com.bytedance.topgo.network.BaseResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class SendCodeLambda(
    private val current: VpnMfaState,
    private val viewModel: VpnMfaViewModel,
    private val token: Any,
    private val call: suspend () -> BaseResponse<MfaCodeResultBean>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val result = try {
            val response = withContext(Dispatchers.IO) {
                call()
            }
            if (VpnMfaResults.isSuccess(response)) {
                // If type or data is null, requireNotNull throws, and the Exception catch below
                // turns that into a SEND failure.
                CodeSentEvent(requireNotNull(current.type), requireNotNull(response.data))
            } else {
                viewModel.toFailure(response, VpnMfaOperation.SEND, "")
            }
        } catch (error: CancellationException) {
            // Rethrown so that cancellation ends the coroutine instead of being reported as a
            // failure.
            throw error
        } catch (error: Exception) {
            viewModel.toFailure(error, VpnMfaOperation.SEND, "")
        }
        // Results from a superseded request or state are dropped.
        if (viewModel.isCurrent(token, current)) {
            when (result) {
                is CodeSentEvent -> viewModel.onSent(current, result)
                else -> viewModel.onFailure(current, result as MfaMessageEvent)
            }
        }
    }
}
