/*
 * Pairs a stored profile with a device key id as a value key. Equality and hash use both fields,
 * and toString prints neither.
 */
package unnamed;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class DpopIndexedKey {
    public final StoredProfile ref;
    public final String deviceKeyId;

    public DpopIndexedKey(StoredProfile ref, String deviceKeyId) {
        Intrinsics.checkNotNullParameter(ref, "ref");
        Intrinsics.checkNotNullParameter(deviceKeyId, "deviceKeyId");
        this.ref = ref;
        this.deviceKeyId = deviceKeyId;
        // The id is checked after it is assigned, so a blank id or one longer than 1024 characters
        // makes the constructor throw IllegalArgumentException and no object is returned.
        if (StringsKt.isBlank(deviceKeyId) || deviceKeyId.length() > 1024) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        return "DpopIndexedKey(redacted)";
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Computes 31 times the ref hash plus the id hash, over the same two fields that equals
        // compares.
        return this.deviceKeyId.hashCode() + (this.ref.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DpopIndexedKey)) {
            return false;
        }
        DpopIndexedKey dpopIndexedKey = (DpopIndexedKey) other;
        StoredProfile storedProfile = dpopIndexedKey.ref;
        if (!Intrinsics.areEqual(this.ref, storedProfile)) {
            return false;
        }
        String deviceKeyId = dpopIndexedKey.deviceKeyId;
        return Intrinsics.areEqual(this.deviceKeyId, deviceKeyId);
    }
}
