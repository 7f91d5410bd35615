/*
 * Enumerates what started a refresh: the first run, a periodic timer, or a network change.
 */
package com.bytedance.topgo.base.vpn.ztna;

import unnamed.dp;
import unnamed.p40;

public enum ZtnaRefreshReason {
    INITIAL,
    TIMER,
    NETWORK_CHANGED;

    private static final p40 $ENTRIES = dp.J(values());

    public static p40 getEntries() {
        return $ENTRIES;
    }
}
