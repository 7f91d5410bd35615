/*
 * Kotlin-callable construction and copy for the Java VpnMfaState, with the names the view model
 * uses (fatalMessage = error, lastSendTimeAt = codeSentAt).
 */
package unnamed

import com.bytedance.topgo.viewmodel.DpopMfaProgress
import com.bytedance.topgo.viewmodel.VpnMfaPurpose

/**
 * Arguments are positional and must follow the Java constructor's order. A new state starts with
 * binding, type, mobile, email, send time, progress and error null, types empty, and verifying and
 * finished false.
 */
fun VpnMfaState(
    purpose: VpnMfaPurpose,
    requestId: String? = null,
    connectionGeneration: Long? = null,
    notice: DpopRegistrationNotice? = null,
    busy: Boolean = false,
    connectionScene: String = "vpn",
): VpnMfaState = VpnMfaState(purpose, requestId, connectionGeneration, notice, null, null, emptyList<String>(), null, null, null,
    busy, false, null, false, null, connectionScene)

/**
 * purpose, requestId, connectionGeneration, notice and connectionScene always come from the
 * receiver, so copy cannot change them; lastSendTimeAt fills the codeSentAt slot and fatalMessage
 * the error slot.
 */
fun VpnMfaState.copy(
    binding: DpopBindingResult? = this.binding,
    type: String? = this.type,
    types: List<Any?> = this.types,
    mobile: String? = this.mobile,
    email: String? = this.email,
    lastSendTimeAt: Long? = this.codeSentAt,
    busy: Boolean = this.busy,
    verifying: Boolean = this.verifying,
    registrationProgress: DpopMfaProgress? = this.registrationProgress,
    finished: Boolean = this.finished,
    fatalMessage: String? = this.error,
): VpnMfaState = VpnMfaState(purpose, requestId, connectionGeneration, notice, binding, type, types, mobile, email, lastSendTimeAt,
    busy, verifying, registrationProgress, finished, fatalMessage, connectionScene)
