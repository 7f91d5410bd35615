/*
 * Enumerates the states of a node test: not started, in progress, and the three end results of
 * success, timeout and failure.
 */
package com.bytedance.topgo.base.vpn.ztna;

import unnamed.dp;
import unnamed.p40;

public enum ZtnaNodeTestState {
    NOT_TESTED,
    TESTING,
    SUCCESS,
    TIMEOUT,
    FAILED;

    private static final p40 $ENTRIES = dp.J(values());

    public static p40 getEntries() {
        return $ENTRIES;
    }
}
