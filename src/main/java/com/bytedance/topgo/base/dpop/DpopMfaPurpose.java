/*
 * Maps each purpose for which DPoP MFA is asked to the scene string that stands for it.
 */
package com.bytedance.topgo.base.dpop;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DpopMfaPurpose {
    VPN("vpn"),
    ZTNA("ztna"),
    GET_OTP("get_otp"),
    DEVICE_KEY_REGISTRATION("device_key"),
    ;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * The scene string need not equal the constant name; DEVICE_KEY_REGISTRATION, for example,
     * maps to "device_key".
     */
    private final String scene;

    private DpopMfaPurpose(String scene) {
        this.scene = scene;
    }

    public final String getScene() {
        return this.scene;
    }
}
