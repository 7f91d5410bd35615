/*
 * The text shown for an MFA failure notice (toast, alert or logout dialog): the server's message
 * when it sent one, else the app's own text for a network failure or for the step that failed,
 * with the error code.
 */
package unnamed

import android.content.Context
import com.bytedance.topgo.viewmodel.VpnMfaOperation
import com.volcengine.corplink.R

fun Context.buildMessage(event: MfaMessageEvent): String {
    if (event.message.isNotBlank()) return event.message
    if (event.network) return getString(R.string.network_error_tips)
    val step = when (event.operation) {
        VpnMfaOperation.TYPE -> getString(R.string.vpn_mfa_types_failed)
        VpnMfaOperation.SEND -> getString(R.string.mfa_code_send_fail)
        VpnMfaOperation.VERIFY -> getString(R.string.vpn_mfa_verify_failed)
    }
    return getString(R.string.vpn_mfa_error_with_code, step, event.code)
}
