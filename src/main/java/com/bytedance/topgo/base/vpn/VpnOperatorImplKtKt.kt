/*
 * Helpers that report a cancelled mode change, decide when to hide a disconnected status, and
 * clamp elapsed time.
 */
@file:JvmName("VpnOperatorImplKtKt")

package com.bytedance.topgo.base.vpn

internal fun completeVpnModeChangeCancellation(onFailure: (String) -> Unit) {
    onFailure("VPN mode change cancelled")
}

internal fun shouldSuppressDisconnectedStatus(
    wasConnected: Boolean,
    isConnecting: Boolean,
    isDisconnecting: Boolean,
    status: ConnStatus? = null,
): Boolean {
    if (status == ConnStatus.ConnStatusMfaPending) return true
    return wasConnected && isConnecting && !isDisconnecting
}

/**
 * If the clock goes backwards the result is 0: start 500 and now 300 gives 0, not -200.
 */
internal fun vpnElapsedDuration(startNs: Long, nowNs: Long): Long =
    (nowNs - startNs).coerceAtLeast(0)
