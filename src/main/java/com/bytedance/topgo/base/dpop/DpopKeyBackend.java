/*
 * Where a device key's private half is kept: StrongBox, the keystore's trusted hardware, the
 * keystore in software, or the app's own encrypted store. Each backend has the protection level
 * the app reports for it.
 */
package com.bytedance.topgo.base.dpop;

public enum DpopKeyBackend {
    STRONGBOX(DpopProtectionLevel.HARDWARE_BACKED),
    KEYSTORE_HARDWARE(DpopProtectionLevel.HARDWARE_BACKED),
    KEYSTORE_SOFTWARE(DpopProtectionLevel.OS_PROTECTED),
    APP_SOFTWARE(DpopProtectionLevel.SOFTWARE_PROTECTED),
    ;

    private final DpopProtectionLevel protectionLevel;

    DpopKeyBackend(DpopProtectionLevel protectionLevel) {
        this.protectionLevel = protectionLevel;
    }

    public final DpopProtectionLevel getProtectionLevel() {
        return this.protectionLevel;
    }
}
