/*
 * Turns a failed ZTNA start result into a VpnConFailEvent with status ConnStatusOther, taking the
 * server's code, message and action where they are present, and optionally attaches a suspend
 * check that awaits a DPoP registration before deciding whether a native VPN may still be
 * established.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.base.dpop.DpopRegistrationResult
import com.bytedance.topgo.base.dpop.DpopRegistrationState
import com.bytedance.topgo.bean.ZtnaStartResult
import com.bytedance.topgo.event.VpnConFailEvent
import kotlinx.coroutines.Deferred

fun buildZtnaStartFailEvent(
    startResult: ZtnaStartResult,
    registration: Deferred<DpopRegistrationResult?>? = null,
    isRecoveryCurrent: () -> Boolean = { true },
): VpnConFailEvent = VpnConFailEvent(
    status = ConnStatus.ConnStatusOther,
    code = startResult.serverCode.takeIf { it != 0 } ?: startResult.rc,
    message = startResult.serverMessage.ifBlank { "" },
    action = startResult.serverAction.ifBlank { null },
    allowNativeVpnEstablished = registration?.let {
        suspend {
            val result = it.await()
            // A bound registration is only demanded when the remote side requires it
            isRecoveryCurrent() &&
                (result == null || !(result.remote.isBound && result.remote.policy.required) ||
                    result.state == DpopRegistrationState.BOUND)
        }
    },
)
