/*
 * Lists the two request routes tracked by ZtnaRequestRouteController: the system default and the
 * physical network.
 */
package com.bytedance.topgo.base.vpn.ztna;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ZtnaRequestRoute {
    SYSTEM_DEFAULT,
    PHYSICAL_NETWORK;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
