/*
 * Maps each DPoP key protection level to the string used for it on the wire.
 */
package com.bytedance.topgo.base.dpop;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DpopProtectionLevel {
    HARDWARE_BACKED("hardware_protected"),
    OS_PROTECTED("os_protected"),
    SOFTWARE_PROTECTED("software_protected"),
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * HARDWARE_BACKED uses "hardware_protected", so the wire value cannot be derived from the
     * constant name.
     */
    private final String wireValue;

    private DpopProtectionLevel(String wireValue) {
        this.wireValue = wireValue;
    }

    public final String getWireValue() {
        return this.wireValue;
    }
}
