/*
 * Distinguishes two purposes, CONNECTION and DEVICE_KEY_REGISTRATION, exposed as Kotlin
 * EnumEntries created once from values().
 */
package com.bytedance.topgo.viewmodel;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum VpnMfaPurpose {
    CONNECTION,
    DEVICE_KEY_REGISTRATION;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
