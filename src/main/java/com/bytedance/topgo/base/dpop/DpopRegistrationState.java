package com.bytedance.topgo.base.dpop;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Lists the registration states of a device key: not registered, bound, or needing recovery.
 */
public enum DpopRegistrationState {
    UNREGISTERED,
    BOUND,
    RECOVERY_REQUIRED,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
