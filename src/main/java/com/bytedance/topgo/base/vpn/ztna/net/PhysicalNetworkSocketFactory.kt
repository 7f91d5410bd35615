/*
 * Socket factory for ZTNA control calls on the physical network: each socket is kept out of the
 * tunnel (VpnService.protect) and bound to the physical network PhysicalNetworkProvider tracks.
 */
package com.bytedance.topgo.base.vpn.ztna.net

import com.bytedance.topgo.base.vpn.ProtectedSocketFactory
import java.net.Socket
import unnamed.SdkUtils

class PhysicalNetworkSocketFactory : ProtectedSocketFactory() {
    override fun protect(socket: Socket): Socket {
        super.protect(socket)
        try {
            PhysicalNetworkProvider.current()?.bindSocket(socket)
        } catch (e: Exception) {
            SdkUtils.logError("PhysicalNetworkSocketFactory", "bindSocket failed", e)
        }
        return socket
    }
}
