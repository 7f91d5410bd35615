/*
 * Bundles an optional network with a DNS server list and a source label; a null network still
 * carries a DNS list.
 */
package com.bytedance.topgo.base.vpn.net

data class LocalDnsSelectionResult(
    val network: LocalDnsNetworkCandidate?,
    val dnsList: List<String>,
    val source: String,
)
