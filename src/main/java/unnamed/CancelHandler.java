/*
 * Runs one of four cancellation reactions chosen by kind: kind 0 disposes a handle, kind 1 passes
 * the cause to a callback, kind 2 resumes a waiting continuation with the job's final state, and
 * any other kind resumes a continuation with the unit value. invoke routes every kind to
 * onCancellation, so target must match the kind's expected type or the cast fails.
 */
package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlinx.coroutines.DisposableHandle;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CancelHandler extends JobHandleBase {
    public final int kind;
    public final Object target;

    @Override
    public final void onCancellation(Throwable th) {
        switch (kind) {
            case 0:
                ((DisposableHandle) target).dispose();
                return;
            case 1:
                ((UnaryCallback) target).invoke(th);
                return;
            case 2:
                // The state is read when cancellation happens. A FailedState resumes the
                // continuation with its cause as a failure; any other state is unboxed and resumed
                // as a success value.
                Object state = getJob().getState();
                Continuation continuation = (StateAwaitContinuation) target;
                if (state instanceof FailedState) {
                    continuation.resumeWith(Result.constructor_impl(ResultKt.createFailure(((FailedState) state).cause)));
                } else {
                    continuation.resumeWith(Result.constructor_impl(StateBoxing.unboxState(state)));
                }
                return;
            default:
                Object result = Result.constructor_impl(Unit.INSTANCE);
                ((Continuation) this.target).resumeWith(result);
                return;
        }
    }

    /**
     * kind and target are fixed here, and nothing checks that they agree.
     */
    public CancelHandler(Object obj, int i) {
        super();
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                onCancellation((Throwable) obj);
                return Unit.INSTANCE;
            case 1:
                this.onCancellation((Throwable) obj);
                return Unit.INSTANCE;
            case 2:
                this.onCancellation((Throwable) obj);
                return Unit.INSTANCE;
            default:
                this.onCancellation((Throwable) obj);
                return Unit.INSTANCE;
        }
    }
}
