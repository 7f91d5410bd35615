/*
 * Holds the outcome of one silent VPN MFA attempt.
 */
package com.bytedance.topgo.base.vpn.mfa

import unnamed.MfaMessageEvent

/**
 * The defaults mean neither verified nor failed.
 */
data class SilentVpnMfaResult(
    val verified: Boolean = false,
    val failure: MfaMessageEvent? = null,
)
