/*
 * Value object holding a registration notice's settings and texts: the enabled and skip flags, an
 * interval, the MFA type and backup types, a title, content and two button labels. equals,
 * hashCode and toString cover all nine fields in declaration order. The constructor null-checks
 * only backupMfaTypes. The string fields go unchecked there, yet equals and hashCode call methods
 * on them, so they must be non-null too.
 */
package unnamed;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class DpopRegistrationNotice {

    public final boolean enabled;

    public final boolean allowSkip;

    public final int intervalSeconds;

    public final String mfaType;

    /**
     * Declared as Object, but the constructor accepts only a List, so it always holds a non-null
     * List.
     */
    public final Object backupMfaTypes;

    public final String title;

    public final String content;

    public final String primaryButton;

    public final String secondaryButton;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DpopRegistrationNotice)) {
            return false;
        }
        DpopRegistrationNotice notice = (DpopRegistrationNotice) obj;
        // backupMfaTypes is compared with Intrinsics.areEqual, while the strings use equals directly,
        // which needs this object's strings to be non-null.
        if (this.enabled != notice.enabled || this.allowSkip != notice.allowSkip || this.intervalSeconds != notice.intervalSeconds || !this.mfaType.equals(notice.mfaType) || !Intrinsics.areEqual(this.backupMfaTypes, notice.backupMfaTypes) || !this.title.equals(notice.title) || !this.content.equals(notice.content) || !this.primaryButton.equals(notice.primaryButton) || !this.secondaryButton.equals(notice.secondaryButton)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31 through the mix helpers.
        // Reordering fields changes every hash value.
        int hash = ActivityViewModelKt.addBooleanHash(Boolean.hashCode(this.enabled) * 31, 31, this.allowSkip);
        int hash1 = SharedOps.mixHash((Integer.hashCode(this.intervalSeconds) + hash) * 31, 31, this.mfaType);
        int hash2 = SharedOps.mixHash(SharedOps.mixHash(SharedOps.mixHash((this.backupMfaTypes.hashCode() + hash1) * 31, 31, this.title), 31, this.content), 31, this.primaryButton);
        return this.secondaryButton.hashCode() + hash2;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("DpopRegistrationNotice(enabled=");
        sb.append(this.enabled);
        sb.append(", allowSkip=");
        sb.append(this.allowSkip);
        sb.append(", intervalSeconds=");
        sb.append(this.intervalSeconds);
        sb.append(", mfaType=");
        sb.append(this.mfaType);
        sb.append(", backupMfaTypes=");
        sb.append(this.backupMfaTypes);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", content=");
        sb.append(this.content);
        sb.append(", primaryButton=");
        sb.append(this.primaryButton);
        sb.append(", secondaryButton=");
        return SharedOps.appendClosing(sb, this.secondaryButton, ')');
    }

    public DpopRegistrationNotice(boolean enabled, boolean allowSkip, int intervalSeconds, String mfaType, List backupMfaTypes, String title, String content, String primaryButton, String secondaryButton) {
        Intrinsics.checkNotNullParameter(backupMfaTypes, "backupMfaTypes");
        this.enabled = enabled;
        this.allowSkip = allowSkip;
        this.intervalSeconds = intervalSeconds;
        this.mfaType = mfaType;
        this.backupMfaTypes = backupMfaTypes;
        this.title = title;
        this.content = content;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }
}
