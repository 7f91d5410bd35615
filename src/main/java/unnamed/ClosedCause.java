/*
 * Closed marker that carries the Throwable that ended something, with equality and hashing based
 * on that cause; a null cause is allowed.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ClosedCause extends ClosedToken {
    public final Throwable cause;

    public ClosedCause(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object other) {
        return ((other instanceof ClosedCause) && Intrinsics.areEqual(this.cause, ((ClosedCause) other).cause));
    }

    @Override
    public final int hashCode() {
        Throwable th = this.cause;
        // A null cause hashes to 0 and prints as "Closed(null)".
        if (th != null) {
            return th.hashCode();
        }
        return 0;
    }

    @Override
    public final String toString() {
        return "Closed(" + this.cause + ')';
    }
}
