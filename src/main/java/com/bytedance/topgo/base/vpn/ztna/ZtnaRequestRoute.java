/*
 * Lists the two request routes tracked by ZtnaRequestRouteController: the system default and the
 * physical network.
 */
package com.bytedance.topgo.base.vpn.ztna;

import unnamed.dp;
import unnamed.p40;

public enum ZtnaRequestRoute {
    SYSTEM_DEFAULT,
    PHYSICAL_NETWORK;

    private static final p40 $ENTRIES = dp.J(values());

    public static p40 getEntries() {
        return $ENTRIES;
    }
}
