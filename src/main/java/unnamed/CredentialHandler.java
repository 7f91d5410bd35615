/*
 * A cancellable wait for one continuation (mode 1: used once; mode 2: may be parked on a
 * ReusableContinuation and claimed again by StatusBarHelper.claimWaiter). state holds
 * SentinelHolder.value while active and a CancelledWaiter once cancelled; decision is the
 * suspend/resume decision packed with the index (0x1FFFFFFF: undecided). release lets go of a
 * claimed wait that was cancelled: its parent registration is disposed.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.DisposableHandle;

public class CredentialHandler {
    public static final AtomicReferenceFieldUpdater<CredentialHandler, Object> stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(CredentialHandler.class, Object.class, "state");
    public static final AtomicIntegerFieldUpdater<CredentialHandler> countUpdater =
            AtomicIntegerFieldUpdater.newUpdater(CredentialHandler.class, "decision");

    public final int mode;
    public final Continuation<?> delegate;
    public volatile Object state = SentinelHolder.value;
    public volatile int decision = 0x1FFFFFFF;
    public volatile DisposableHandle parentHandle;

    public CredentialHandler(int mode, Continuation<?> delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    public void release() {
        DisposableHandle handle = parentHandle;
        if (handle != null) {
            handle.dispose();
            parentHandle = null;
        }
    }
}
