/*
 * Suspend forms of MfaApi's calls. MfaApi is declared in Java with an explicit Continuation
 * parameter, which Kotlin does not treat as a suspend function; these extensions pass the
 * caller's continuation to it, so Kotlin code calls api.getMfaTypes(scene, types) as usual.
 */
package unnamed

import com.bytedance.topgo.bean.MfaCodeResultBean
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.network.BaseResponse
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import okhttp3.RequestBody

suspend fun MfaApi.createMfaCode(body: RequestBody): BaseResponse<MfaCodeResultBean> =
    suspendCoroutineUninterceptedOrReturn { createMfaCode(body, it) }

suspend fun MfaApi.getMfaTypes(scene: String, supportTypes: String): BaseResponse<MfaTypeBean> =
    suspendCoroutineUninterceptedOrReturn { getMfaTypes(scene, supportTypes, it) }

suspend fun MfaApi.getMfaTypesForScene(scene: String): BaseResponse<MfaTypeBean> =
    suspendCoroutineUninterceptedOrReturn { getMfaTypesForScene(scene, it) }

suspend fun MfaApi.verifyMfaCode(body: RequestBody): BaseResponse<MfaCodeResultBean> =
    suspendCoroutineUninterceptedOrReturn { verifyMfaCode(body, it) }
