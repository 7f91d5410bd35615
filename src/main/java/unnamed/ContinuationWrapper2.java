/*
 * Coroutine-style wrapper around a continuation that always asks for dispatch and resumes the
 * continuation either through its interceptor or directly.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public class ContinuationWrapper2 extends r0 implements CallerFrame {

    public final Continuation continuation;

    public ContinuationWrapper2(Continuation continuation, CoroutineContext _context) {
        super(_context, true);
        this.continuation = continuation;
    }
    @Override
    public final boolean isDispatchRequired() {
        return true;
    }

        @Override
        public final CallerFrame getCallerFrame() {
            // Exposes the wrapped continuation as the caller frame only when it is a CallerFrame;
            // otherwise null.
            return (CallerFrame) (continuation instanceof CallerFrame ? continuation : null);
        }

        @Override
        public void dispatchResume(Object o) {
            // Resumes via the intercepted continuation with a cancellable resume; resumeWith2
            // skips interception and resumes directly.
            StateMarkers.resumeCancellable(AppSupport.interceptContinuation(continuation), CompletionStates.toResult(o));
        }

        @Override
        public void resumeWith2(Object o) {
            continuation.resumeWith(CompletionStates.toResult(o));
        }
    }
