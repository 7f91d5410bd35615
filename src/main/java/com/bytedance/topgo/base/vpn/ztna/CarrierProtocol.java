/*
 * Defines the two carrier protocols, WIREGUARD and ZTNA, and caches their entries once, built from
 * values().
 */
package com.bytedance.topgo.base.vpn.ztna;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum CarrierProtocol {
    WIREGUARD,
    ZTNA;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private CarrierProtocol() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
