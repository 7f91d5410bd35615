/*
 * Names three fallback reasons and caches them in an entries list built once from values().
 * getEntries returns that same cached list on every call.
 */
package com.bytedance.topgo.base.vpn.ztna;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ZtnaFallbackReason {
    INIT_FROM_SERVER_DEFAULT,
    SETTING_UNAVAILABLE,
    SERVER_DISABLED_ZTNA;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    private ZtnaFallbackReason() {
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
