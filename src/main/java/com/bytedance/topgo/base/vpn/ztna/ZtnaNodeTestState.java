/*
 * Enumerates the states of a node test: not started, in progress, and the three end results of
 * success, timeout and failure.
 */
package com.bytedance.topgo.base.vpn.ztna;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ZtnaNodeTestState {
    NOT_TESTED,
    TESTING,
    SUCCESS,
    TIMEOUT,
    FAILED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
