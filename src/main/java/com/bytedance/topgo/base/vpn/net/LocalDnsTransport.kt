/*
 * Transport kinds of a network as the local DNS selection ranks them.
 */
package com.bytedance.topgo.base.vpn.net

enum class LocalDnsTransport {
    WIFI,
    ETHERNET,
    CELLULAR,
    VPN,
    OTHER,
}
