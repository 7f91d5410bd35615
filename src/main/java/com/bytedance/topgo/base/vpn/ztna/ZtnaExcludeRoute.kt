package com.bytedance.topgo.base.vpn.ztna

/**
 * Pairs an address string with a prefix length and holds no logic.
 */
internal data class ZtnaExcludeRoute(
    val address: String,
    val prefixLength: Int,
)
