/*
 * The value, including null, is never inspected, so every emission triggers renderConnectionMfa.
 */
package com.bytedance.topgo.activity

import kotlinx.coroutines.flow.FlowCollector
import unnamed.VpnMfaState

// Re-renders the connection MFA on every state update
internal class MfaStateCollector(private val activity: MainActivity) : FlowCollector<VpnMfaState?> {
    override suspend fun emit(value: VpnMfaState?) {
        activity.renderConnectionMfa()
    }
}
