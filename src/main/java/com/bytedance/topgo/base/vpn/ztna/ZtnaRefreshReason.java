/*
 * Enumerates what started a refresh: the first run, a periodic timer, or a network change.
 */
package com.bytedance.topgo.base.vpn.ztna;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ZtnaRefreshReason {
    INITIAL,
    TIMER,
    NETWORK_CHANGED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
