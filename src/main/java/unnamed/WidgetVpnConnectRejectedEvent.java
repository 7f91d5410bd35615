/*
 * Value event identified by a non-null actionId. Two events are equal exactly when their action
 * ids are equal, and toString prints the id in data-class style.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetVpnConnectRejectedEvent {

    public final String actionId;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WidgetVpnConnectRejectedEvent)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.actionId, ((WidgetVpnConnectRejectedEvent) obj).actionId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.actionId.hashCode();
    }

    @Override
    public final String toString() {
        return SharedOps.appendClosing(new StringBuilder("WidgetVpnConnectRejectedEvent(actionId="), this.actionId, ')');
    }

    public WidgetVpnConnectRejectedEvent(String actionId) {
        // Null is rejected here, which lets hashCode call actionId.hashCode() without a check.
        Intrinsics.checkNotNullParameter(actionId, "actionId");
        this.actionId = actionId;
    }
}
