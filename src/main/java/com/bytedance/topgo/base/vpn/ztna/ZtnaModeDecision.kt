/*
 * The protocol a connect will use, and why it is not the user's own choice when it is not.
 */
package com.bytedance.topgo.base.vpn.ztna

data class ZtnaModeDecision(
    val finalProtocol: FinalVpnProtocol,
    val fallbackReason: ZtnaFallbackReason? = null,
)
