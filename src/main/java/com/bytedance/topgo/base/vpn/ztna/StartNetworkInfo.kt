/*
 * Holds a network's DNS and IP address lists plus an SSID that may be null.
 */
package com.bytedance.topgo.base.vpn.ztna

data class StartNetworkInfo(
    val dnsList: List<String>,
    val ipList: List<String>,
    val ssid: String?,
)
