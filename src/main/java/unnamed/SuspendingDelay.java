/*
 * Schedules resuming a continuation, or running a timeout block, after a given number of
 * milliseconds.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.DisposableHandle;

public interface SuspendingDelay {
    void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation continuation);

    DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context);
}
