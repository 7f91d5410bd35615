/*
 * Lists the recovery modes DpopVpnRecovery chooses; their declared order ranks REFRESH below
 * RECONCILE_KEY.
 */
package com.bytedance.topgo.base.dpop;

import unnamed.EnumEntries;
import unnamed.EnumEntriesKt;

public enum DpopRecoveryMode {
    REFRESH,
    RECONCILE_KEY,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.J(values());
}
