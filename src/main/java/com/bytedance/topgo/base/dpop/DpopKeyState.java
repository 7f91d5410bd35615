/*
 * Lists the lifecycle states of a DPoP key, from CREATING through READY and BOUND to DELETED.
 */
package com.bytedance.topgo.base.dpop;

import unnamed.EnumEntries;
import unnamed.EnumEntriesKt;

public enum DpopKeyState {
    CREATING,
    READY,
    BOUND,
    DELETED,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.J(values());
}
