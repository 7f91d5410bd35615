package com.bytedance.topgo.base.dpop;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Lists why a DPoP request could not be built: a bad target, bad input, or no usable key.
 */
public enum DpopRequestError {
    INVALID_TARGET,
    INVALID_INPUT,
    KEY_UNAVAILABLE,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
