/*
 * Lists the reasons a DPoP key operation can fail; DpopKeyException carries one of these values as
 * its error.
 */
package com.bytedance.topgo.base.dpop;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DpopKeyError {
    NOT_FOUND,
    NOT_BOUND,
    KEY_MISMATCH,
    KEY_MISSING,
    RECOVERY_REQUIRED,
    DELETED,
    UNAVAILABLE,
    STORAGE_FAILURE,
    WRONG_PROCESS,
    INVALID_INPUT,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
