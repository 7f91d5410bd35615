package com.bytedance.topgo.viewmodel;

import unnamed.CommonUtils;
import unnamed.EnumEntryList;

public enum VpnMfaPurpose {
    CONNECTION,
    DEVICE_KEY_REGISTRATION;

    private static final EnumEntryList $ENTRIES = CommonUtils.entriesOf(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
