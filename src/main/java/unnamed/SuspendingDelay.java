/*
 * Schedules resuming a continuation, or running a timeout block, after a given number of
 * milliseconds.
 */
package unnamed;

public interface SuspendingDelay {
    void scheduleResumeAfterDelay(long timeMillis, CredentialHandler continuation);

    ey invokeOnTimeout(long timeMillis, TimeoutBlock block, hp context);
}
