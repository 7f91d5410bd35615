/*
 * Notices the VPN second-factor view model posts to its host and dialog: an MfaEvent carries the
 * request id and connection generation it belongs to and one payload (a sent code or a failure).
 * Also the small helpers the view model calls: the registration's usable types and its metric.
 */
package unnamed

import com.bytedance.topgo.bean.MfaCodeResultBean
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.network.BaseResponse

interface MfaEventPayload

/** A payload-only event belongs to the device-key registration. */
class MfaEvent(val id: String?, val payload: MfaEventPayload, val connectionGeneration: Long?) {
    constructor(payload: MfaEventPayload) : this("device_key_registration", payload, null)

    val requestId: String? get() = id
}

class CodeSentEvent(val type: String, val result: MfaCodeResultBean) : MfaEventPayload

typealias VpnMfaEvent = MfaEvent
typealias VpnMfaEventPayload = MfaEventPayload
typealias VpnMfaMessageEvent = MfaMessageEvent
typealias VpnMfaTerminalNotice = MfaEvent

object VpnMfaResults {
    fun isSuccess(response: BaseResponse<*>): Boolean = MfaUtils.isSuccess(response)

    fun supportedTypes(bean: MfaTypeBean): List<String> = MfaUtils.filterTypes(bean)
}

object RegistrationMfaTypes {
    /** The notice's type then its backups, known types only, otp only when a local OTP exists. */
    fun available(notice: DpopRegistrationNotice, hasLocalOtp: Boolean): List<String> =
        (listOfNotNull(notice.mfaType) + ((notice.backupMfaTypes as? List<*>)?.filterIsInstance<String>() ?: emptyList()))
            .map { it.trim().lowercase() }
            .filter { it in MfaUtils.VALID_TYPES && (it != "otp" || hasLocalOtp) }
            .distinct()
}

object Metrics {
    fun reportDpopMfaResult(success: Boolean, reason: String, notice: DpopRegistrationNotice, key: DpopKeySnapshot?) {
        StateMarkers.reportEvent(
            "dpop_mfa_result",
            mapOf("status" to if (success) "0" else "1", "reason" to reason, "allow_skip" to notice.allowSkip, "has_key" to (key != null)),
            null,
        )
    }
}
