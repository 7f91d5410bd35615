/*
 * OkHttp DNS that resolves on the physical network PhysicalNetworkProvider tracks, so ZTNA control
 * calls made while the tunnel is up do not depend on the tunnel's own DNS. Without a physical
 * network it falls back to the system resolver.
 */
package com.bytedance.topgo.base.vpn.ztna.net

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class PhysicalNetworkDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val network = PhysicalNetworkProvider.current() ?: return Dns.SYSTEM.lookup(hostname)
        return try {
            network.getAllByName(hostname).toList()
        } catch (e: NullPointerException) {
            throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply { initCause(e) }
        }
    }
}
