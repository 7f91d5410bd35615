/*
 * Resumes a wrapped continuation with its coroutine context's thread elements installed, then
 * restores the thread's previous state. setThreadLocal stores a per-thread pair of context and
 * saved state, which lets afterResume undo an earlier install before it resumes. tryClaimResume
 * reports whether that restore is still owed.
 */
package unnamed;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

public final class ThreadContextCoroutine extends ScopedCoroutine {
    /**
     * Volatile, so a set made on one thread is seen by tryClaimResume and afterResume on another.
     */
    private volatile boolean threadLocalIsSet;
    public final ThreadLocal threadLocal = new ThreadLocal<>();

    public ThreadContextCoroutine(Continuation intercepted, ExecutionContext context) {
        // Adds UndispatchedMarker only when the context lacks it, so the marker is never added
        // twice.
        super(intercepted, context.get(UndispatchedMarker.INSTANCE) == null ? context.plus(UndispatchedMarker.INSTANCE) : context);
        // Without a dispatcher the thread context state is captured right away for a later restore.
        if (!(intercepted.getContext().get(ContinuationInterceptorKey.KEY) instanceof Dispatcher)) {
            Object changed = ThreadContextHelper.updateThreadContext(context, null);
            ThreadContextHelper.restoreThreadContext(context, changed);
            setThreadLocal(context, changed);
        }
    }

    /**
     * Returns false only when a pair was once set and this thread now holds none; the thread's
     * slot is cleared in every case.
     */
    public final boolean tryClaimResume() {
        boolean bl;
        if (this.threadLocalIsSet && this.threadLocal.get() == null) {
            bl = true;
        } else {
            bl = false;
        }
        this.threadLocal.remove();
        return !bl;
    }

    public final void setThreadLocal(ExecutionContext ctx, Object oldState) {
        this.threadLocalIsSet = true;
        this.threadLocal.set(new Pair<ExecutionContext, Object>(ctx, oldState));
    }

    @Override
    public final void afterResume(Object result) {
        if (this.threadLocalIsSet) {
            Pair pair = (Pair) this.threadLocal.get();
            if (pair != null) {
                ThreadContextHelper.restoreThreadContext((ExecutionContext) pair.component1(), pair.component2());
            }
            this.threadLocal.remove();
        }
        final Object result2 = LogUtils.recoverResult(result);
        Continuation uCont = this.continuation;
        final ExecutionContext context = uCont.getContext();
        Object updated = ThreadContextHelper.updateThreadContext(context, null);
        ThreadContextCoroutine wrapped = updated != ThreadContextHelper.NO_THREAD_ELEMENTS
                ? IntrinsicsIncludeDensity.updateUndispatchedCompletion(uCont, context, updated) : null;
        try {
            this.continuation.resumeWith(result2);
        } finally {
            // A false claim means this restore is not to run here, so the state from
            // updateThreadContext is restored only when there is no wrapper or the wrapper claims
            // the resume.
            if (wrapped == null || wrapped.tryClaimResume()) {
                ThreadContextHelper.restoreThreadContext(context, updated);
            }
        }
    }
}
