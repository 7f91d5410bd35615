/*
 * An immutable value grouping a DPoP registration state with a remote registration snapshot and a
 * local key snapshot. equals compares state by reference and the two snapshots through
 * Intrinsics.areEqual. hashCode folds state, remote and key with the usual 31 multiplier, counting a null
 * remote or key as 0. This keeps hashCode consistent with equals.
 */
package unnamed;

import com.bytedance.topgo.base.dpop.DpopRegistrationState;
import kotlin.jvm.internal.Intrinsics;

public final class DpopRegistrationResult {
    public final RegistrationSnapshot remote;
    public final DpopRegistrationState state;
    public final DpopKeySnapshot key;

    public DpopRegistrationResult(DpopRegistrationState state, RegistrationSnapshot remote, DpopKeySnapshot key) {
        Intrinsics.checkNotNullParameter(state, "state");
        this.state = state;
        this.remote = remote;
        this.key = key;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DpopRegistrationResult)) {
            return false;
        } else {
            DpopRegistrationResult that = (DpopRegistrationResult) o;
            if (this.state != that.state) {
                return false;
            } else if (!Intrinsics.areEqual(this.remote, that.remote)) {
                return false;
            } else if (!Intrinsics.areEqual(this.key, that.key)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = this.state.hashCode();
        result = result * 31 + (this.remote == null ? 0 : this.remote.hashCode());
        result = result * 31 + (this.key == null ? 0 : this.key.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "DpopRegistrationResult(state=" + this.state + ", remote=" + this.remote + ", key=" + this.key + ")";
    }
}
