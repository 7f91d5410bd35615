/*
 * Returns the current DpopKeySnapshot only while it is still usable. The stored timestamp must be
 * less than a day old, and the supplied snapshot must be in the BOUND state. Freshness is computed
 * from two injected functions, a timestamp supplier and a clock. Any failed check calls the
 * onInvalid callback with null.
 */
package unnamed;

import com.bytedance.topgo.base.dpop.DpopKeyState;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CertValidityChecker {
    public final Function1 onInvalid;
    public final CertificateSupplier certSupplier;
    public final CurrentTimeFunctionRef clock;
    public final Function0 timestampSupplier;

    public CertValidityChecker(Function0 serviceFactory, Function1 callbackDispatcher, CurrentTimeFunctionRef currentTimeFunctionRef, CertificateSupplier certificateSupplier) {
        Intrinsics.checkNotNullParameter(currentTimeFunctionRef, "now");
        this.timestampSupplier = serviceFactory;
        this.onInvalid = callbackDispatcher;
        this.clock = currentTimeFunctionRef;
        this.certSupplier = certificateSupplier;
    }

    public final DpopKeySnapshot getValidCertificate() {
        Object supplied;
        if (isFresh()) {
            Function0 supplier = this.certSupplier;
            try {
                // A throwing supplier is caught as a failed Result, which is then turned into
                // null, so a supplier error ends in invalidation rather than an exception.
                supplied = supplier.invoke();
            } catch (Throwable th) {
                supplied = kotlin.ResultKt.createFailure(th);
            }
            if (supplied instanceof Result.Failure) {
                supplied = null;
            }
            DpopKeySnapshot dpopKeySnapshot = (DpopKeySnapshot) supplied;
            if (dpopKeySnapshot == null || dpopKeySnapshot.state != DpopKeyState.BOUND) {
                dpopKeySnapshot = null;
            }
            if (dpopKeySnapshot != null) {
                return dpopKeySnapshot;
            }
        }
        // Reached when the timestamp is stale or missing, or when the snapshot is absent or not
        // BOUND; a stale timestamp therefore invokes the callback twice, once inside isFresh and
        // once here.
        invalidate();
        return null;
    }

    public final void invalidate() {
        this.onInvalid.invoke(null);
    }

    public final boolean isFresh() {
        Long timestamp = (Long) this.timestampSupplier.invoke();
        if (timestamp != null) {
            long storedAt = timestamp.longValue();
            long age = ((Number) this.clock.invoke()).longValue() - storedAt;
            // Age must lie in [0, 86400000) ms, so under 24 hours. A future timestamp gives a
            // negative age and is stale; stored 1000 and now 86401000 give exactly 86400000, which
            // is also stale.
            if (0 <= age && age < 86400000) {
                return true;
            }
            invalidate();
        }
        // A null timestamp returns false without calling invalidate here.
        return false;
    }
}
