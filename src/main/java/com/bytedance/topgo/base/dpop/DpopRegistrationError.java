/*
 * Lists the two kinds of registration failure that DpopRegistrationException carries.
 */
package com.bytedance.topgo.base.dpop;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DpopRegistrationError {
    PROTOCOL,
    REMOTE,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
