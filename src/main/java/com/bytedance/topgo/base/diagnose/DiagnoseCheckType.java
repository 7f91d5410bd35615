/*
 * The checks of a network diagnosis, in the order the diagnosis screen lists them; key is the
 * "type" each check writes into the uploaded details.
 */
package com.bytedance.topgo.base.diagnose;

public enum DiagnoseCheckType {
    NET_CHECK("net"),
    PROXY_CHECK("proxy"),
    DNS_CHECK("dns"),
    PUBLIC_NETWORK_CHECK("public_network"),
    API_CHECK("api"),
    PRIVATE_NETWORK_CHECK("private_network"),
    VPN_CHECK("vpn");

    public final String key;

    DiagnoseCheckType(String key) {
        this.key = key;
    }
}
