/*
 * Immutable value describing one network: its id, optional interface name, transport set,
 * internet, non-VPN, validated and active flags, and DNS servers.
 */
package com.bytedance.topgo.base.vpn.net

data class LocalDnsNetworkCandidate(
    val id: String,
    val interfaceName: String?,
    val transports: Set<LocalDnsTransport>,
    val hasInternet: Boolean,
    val notVpn: Boolean,
    val validated: Boolean,
    val active: Boolean,
    val dnsServers: List<String>,
)
