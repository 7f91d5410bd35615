/*
 * Immutable event that carries a connection status bean, a code and a disconnected flag; equals,
 * hashCode and toString all cover these three fields.
 */
package unnamed;

import com.bytedance.topgo.bean.ZtnaConnStatusBean;
import kotlin.jvm.internal.Intrinsics;

public final class ZtnaConnectionStatusEvent {
    public final int code;
    public final boolean disconnected;
    public final ZtnaConnStatusBean status;

    public ZtnaConnectionStatusEvent(int code, ZtnaConnStatusBean status, boolean disconnected) {
        // hashCode dereferences status directly, so the event relies on status being non-null.
        Intrinsics.checkNotNullParameter(status, "status");
        this.code = code;
        this.status = status;
        this.disconnected = disconnected;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZtnaConnectionStatusEvent)) {
            return false;
        }
        ZtnaConnectionStatusEvent ztnaConnectionStatusEvent = (ZtnaConnectionStatusEvent) obj;
        return this.code == ztnaConnectionStatusEvent.code && Intrinsics.areEqual(this.status, ztnaConnectionStatusEvent.status) && this.disconnected == ztnaConnectionStatusEvent.disconnected;
    }

    @Override
    public int hashCode() {
        // Example: code 1, a status hash of 0 and disconnected true give (31 + 0) * 31 + 1231 =
        // 2192.
        return Boolean.hashCode(this.disconnected) + ((this.status.hashCode() + (Integer.hashCode(this.code) * 31)) * 31);
    }

    @Override
    public String toString() {
        return "ZtnaConnectionStatusEvent(code=" + this.code + ", status=" + this.status + ", disconnected=" + this.disconnected + ')';
    }
}
