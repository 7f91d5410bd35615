package com.bytedance.topgo.viewmodel;

import unnamed.CommonUtils;
import unnamed.EnumEntryList;

public enum VpnMfaOperation {
    TYPE,
    SEND,
    VERIFY;

    private static final EnumEntryList $ENTRIES = CommonUtils.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
