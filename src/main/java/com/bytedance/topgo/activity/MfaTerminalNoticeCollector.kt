/*
 * Collects terminal MFA events, shows the logout dialog with the message text and extra data, and
 * then passes the same event back to consumeTerminalNotice.
 */
package com.bytedance.topgo.activity

import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import kotlinx.coroutines.flow.FlowCollector
import unnamed.MfaEvent
import unnamed.MfaMessageEvent
import unnamed.buildMessage

internal class MfaTerminalNoticeCollector(
    private val activity: MainActivity,
    private val adapter: VpnMfaAdapter
) : FlowCollector<MfaEvent?> {
    override suspend fun emit(value: MfaEvent?) {
        // A null event, or a payload that is not an MfaMessageEvent, returns here, so nothing is
        // shown or consumed.
        val event = value?.payload as? MfaMessageEvent ?: return
        val message = activity.buildMessage(event)
        activity.showLogoutDialog(Pair(message, event.extra))
        adapter.consumeTerminalNotice(value)
    }
}
