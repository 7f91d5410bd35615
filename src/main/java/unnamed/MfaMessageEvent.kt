/*
 * A failed VPN second-factor step as the app reports it: which operation failed (type lookup or
 * verify), the server's code, message and action, and the logout reason when the server ended the
 * session. The OTP is already redacted from the texts.
 */
package unnamed

import com.bytedance.topgo.bean.LogoutReason
import com.bytedance.topgo.viewmodel.VpnMfaOperation

data class MfaMessageEvent(
    val operation: VpnMfaOperation,
    val code: Int,
    val message: String,
    val action: String? = null,
    val logoutReason: LogoutReason? = null,
    val network: Boolean = false,
    val terminal: Boolean = false,
) : MfaEventPayload {
    val kind: String? get() = action
    val extra: LogoutReason? get() = logoutReason
}
