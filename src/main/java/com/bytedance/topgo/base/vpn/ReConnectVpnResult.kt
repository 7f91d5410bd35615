/*
 * Reconnects the VPN for a given status under the manager's connection lock and returns the
 * resulting status paired with a JSON array.
 */
package com.bytedance.topgo.base.vpn

import com.bytedance.topgo.bean.VpnInfoBean
import org.json.JSONArray
import unnamed.SdkUtils
import kotlin.concurrent.withLock

suspend fun VpnManagerImpl.reConnectVpnResult(
    vpnStatus: VpnInfoBean?,
    generation: Long
): Pair<VpnInfoBean?, JSONArray>? {
    return try {
        // A null status returns null at once, before the lock is taken.
        val info = vpnStatus ?: return null
        // The generation check and the reconnect run under one hold of connectionLock.
        connectionLock.withLock {
            // A stale generation keeps the current status without reconnecting
            if (!mfaSession.isCurrent(generation)) {
                // This return leaves the whole function, and withLock still releases the lock.
                return Pair(info, JSONArray())
            }

            tryReConnectVpnInternal(info, generation)
        }
    } catch (reConnectVpn: Exception) {
        SdkUtils.logError(VpnManagerImpl.logTag, " (wg0) [-] failed to reConnectVpn", reConnectVpn)
        // Any exception is logged and turned into the original status with an empty array, so
        // callers never see it thrown.
        Pair(vpnStatus, JSONArray())
    }
}
