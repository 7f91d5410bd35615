/*
 * Shows the MFA notices that the view model allows: logout message events open the logout dialog,
 * and every other payload goes to showConnectionMfaNotice.
 */
package com.bytedance.topgo.activity

import kotlinx.coroutines.flow.FlowCollector
import unnamed.MfaEvent
import unnamed.MfaMessageEvent
import unnamed.buildMessage

internal class MfaNoticeCollector(private val activity: MainActivity) : FlowCollector<MfaEvent> {
    override suspend fun emit(value: MfaEvent) {
        if (!activity.vpnMfaViewModel.shouldShowNotice(value)) return
        val event = value.payload
        // Only the exact action "logout" takes this path. Other message events fall through to the
        // generic notice.
        if (event is MfaMessageEvent && event.action == "logout") {
            val message = activity.buildMessage(event)
            activity.showLogoutDialog(Pair(message, event.extra))
            return
        }
        activity.showConnectionMfaNotice(event)
    }
}
