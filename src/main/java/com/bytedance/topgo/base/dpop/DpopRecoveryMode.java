/*
 * Lists the recovery modes DpopVpnRecovery chooses; their declared order ranks REFRESH below
 * RECONCILE_KEY.
 */
package com.bytedance.topgo.base.dpop;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DpopRecoveryMode {
    REFRESH,
    RECONCILE_KEY,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
