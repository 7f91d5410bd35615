/*
 * Decides from a network snapshot whether a refresh is skipped: a blank internal IP or an empty
 * DNS list means skip.
 */
package com.bytedance.topgo.base.vpn.ztna

data class ZtnaRefreshDecision(
    val shouldSkip: Boolean,
) {
    companion object {
        fun fromSnapshot(snapshot: ZtnaNetworkSnapshot): ZtnaRefreshDecision {
            return ZtnaRefreshDecision(
                shouldSkip = snapshot.internalIp.isBlank() || snapshot.dnsList.isEmpty(),
            )
        }
    }
}
