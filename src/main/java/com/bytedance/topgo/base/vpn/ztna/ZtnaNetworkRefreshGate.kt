/*
 * Remembers the network snapshot the last complete runtime sync applied, so the local DNS is
 * pushed to the engine again only when the DNS servers have changed since.
 */
package com.bytedance.topgo.base.vpn.ztna

class ZtnaNetworkRefreshGate {
    @Volatile
    private var applied: ZtnaNetworkSnapshot? = null

    fun shouldUpdateLocalDns(snapshot: ZtnaNetworkSnapshot): Boolean =
        snapshot.dnsList.isNotEmpty() && snapshot.dnsList != applied?.dnsList

    fun recordAppliedSnapshot(snapshot: ZtnaNetworkSnapshot) {
        applied = snapshot
    }
}
