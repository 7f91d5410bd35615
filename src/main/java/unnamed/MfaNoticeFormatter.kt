/*
 * The text of a VPN second-factor notice (MfaMessageEvent): the server's message when it gave one,
 * the network-error text for a network failure, otherwise "Verification failed (code)".
 */
package unnamed

import android.content.Context
import com.volcengine.corplink.R

object MfaNoticeFormatter {
    @JvmStatic
    fun buildMessage(context: Context, event: MfaMessageEvent): String = when {
        event.message.isNotBlank() -> event.message
        event.network -> context.getString(R.string.network_error_tips)
        else -> context.getString(R.string.vpn_mfa_failed_code, event.code)
    }
}

/** [MfaNoticeFormatter.buildMessage] for this context. */
fun Context.buildMessage(event: MfaMessageEvent): String = MfaNoticeFormatter.buildMessage(this, event)
