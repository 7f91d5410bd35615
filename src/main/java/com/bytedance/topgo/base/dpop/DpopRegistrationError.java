/*
 * Lists the two kinds of registration failure that DpopRegistrationException carries.
 */
package com.bytedance.topgo.base.dpop;

import unnamed.EnumEntries;
import unnamed.EnumEntriesKt;

public enum DpopRegistrationError {
    PROTOCOL,
    REMOTE,
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.J(values());
}
