/*
 * Lists the unified ZTNA failure categories reported in metrics, each with a fixed integer code
 * and NONE (0) for success; ENTRIES caches the constants in declaration order.
 */
package com.bytedance.topgo.base.vpn;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ZtnaErrorCode {

    NONE(0),
    ZTNA_ENVIRONMENT_NOT_INIT(1),
    ZTNA_START_FAILED(2),
    ZTNA_NOT_FOUND_ACTIVE_ADAPTER(3),
    ZTNA_NO_SERVER_LIST(4),
    ZTNA_UPDATE_ROUTE_POLICY_FAILED(5);

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int code;

    ZtnaErrorCode(int code) {
        this.code = code;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final int getCode() {
        return code;
    }
}
