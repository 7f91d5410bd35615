/*
 * Lists the lifecycle states of a DPoP key, from CREATING through READY and BOUND to DELETED.
 */
package com.bytedance.topgo.base.dpop;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DpopKeyState {
    CREATING,
    READY,
    BOUND,
    DELETED,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
