/*
 * Base for a coroutine that is both a job and a continuation. Construction registers it under the
 * parent job found in the context and builds its own context with itself added. resumeWith turns a
 * failed Result into CompletedExceptionally and passes the state to tryComplete. The final state
 * later reaches handleCompletion, which sends it to the onCancelled or onCompleted hook that
 * subclasses override.
 */
package unnamed;

import kotlin.Result;

import kotlinx.coroutines.CompletionHandlerException;
import kotlin.coroutines.Continuation;

public abstract class AbstractCoroutine extends JobBase implements Continuation, CoroutineScope {
    public final CoroutineContext context;

    public AbstractCoroutine(CoroutineContext parentContext, boolean active) {
        super(active);
        // The parent must be registered before this.context is built, because the new context
        // includes this job.
        initParent((CoroutineJob) parentContext.get(CoroutineJobKey.KEY));
        this.context = parentContext.plus(this);
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.context;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void handleCompletion(Object obj) {
        if (obj instanceof CompletedExceptionally) {
            CompletedExceptionally completedExceptionally = (CompletedExceptionally) obj;
            onCancelled(completedExceptionally.a, CompletedExceptionally.b.get(completedExceptionally) != 0);
            return;
        }
        onCompleted(obj);
    }

    @Override
    public final void handleCoroutineException(CompletionHandlerException completionHandlerException) {
        ColorSpanFactory.handleCoroutineException(this.context, completionHandlerException);
    }

    @Override
    public final String describeCancellation() {
        return getClass().getSimpleName().concat(" was cancelled");
    }

    public void onCancelled(Throwable th, boolean z) {
    }

    public void onCompleted(Object obj) {
    }

    @Override
    public final void resumeWith(Object obj) {
        Throwable exceptionOrNull = Result.exceptionOrNull_impl(obj);
        if (exceptionOrNull != null) {
            // The false flag is the second argument of the new CompletedExceptionally.
            obj = new CompletedExceptionally(exceptionOrNull, false);
        }
        Object state = tryComplete(obj);
        // COMPLETING_WAITING means completion is not final yet, so afterResume is not run for that
        // state.
        if (state != CoroutineSymbols.COMPLETING_WAITING) {
            afterResume(state);
        }
    }
}
