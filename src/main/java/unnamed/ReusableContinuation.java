/*
 * A continuation whose slot can keep the CredentialHandler of its last wait for reuse. The slot
 * holds null, a parked CredentialHandler, StateMarkers.resumedMarker once claimed, or a Throwable
 * for a cancelled claim; it changes only through slotUpdater (StatusBarHelper.claimWaiter).
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.Continuation;

public abstract class ReusableContinuation implements Continuation<Object> {
    public static final AtomicReferenceFieldUpdater<ReusableContinuation, Object> slotUpdater =
            AtomicReferenceFieldUpdater.newUpdater(ReusableContinuation.class, Object.class, "slot");

    public volatile Object slot;
}
