/*
 * The checks of a network diagnosis, in the order the diagnosis screen lists them; key is the
 * "type" each check writes into the uploaded details.
 */
package com.bytedance.topgo.base.diagnose;

public enum DiagnoseCheckType {
    NET_CHECK("net"),
    PROXY_CHECK("proxy"),
    DNS_CHECK("dns"),
    API_CHECK("api"),
    VPN_CHECK("vpn");

    public final String key;

    DiagnoseCheckType(String key) {
        this.key = key;
    }
}
