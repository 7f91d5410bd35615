/*
 * The network a ZTNA runtime sync ran on: internal IP, local DNS servers and Wi-Fi SSID.
 */
package com.bytedance.topgo.base.vpn.ztna

data class ZtnaNetworkSnapshot(
    val internalIp: String,
    val dnsList: List<String>,
    val ssid: String?,
)
