/*
 * Runs one of three actions when a cancellation is reported, chosen by type. It cancels a
 * ScheduledFuture, calls dispose on a DisposableHandle, or passes the cause to a Function1. invoke
 * casts its argument to Throwable, routes it to b and returns Unit. toString names the action.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.DisposableHandle;

public final class CancelHandlerImpl extends xg {
    public final int type;
    public final Object handle;

    public CancelHandlerImpl(Object handle, int type) {
        super();
        this.type = type;
        this.handle = handle;
    }

    @Override
    public final void b(Throwable cause) {
        switch (this.type) {
            case 0:
                // The future is cancelled only when a cause is given, and false lets a task that
                // is already running finish.
                if (cause != null) {
                    ((ScheduledFuture) this.handle).cancel(false);
                }
                return;
            case 1:
                ((DisposableHandle) this.handle).dispose();
                return;
            // Every type other than 0 or 1 is handled as the Function1 case.
            default:
                ((Function1) this.handle).invoke(cause);
                return;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        // All three branches do the same thing; an argument that is not a Throwable fails the cast
        // with ClassCastException.
        switch (this.type) {
            case 0:
                b((Throwable) obj);
                return Unit.INSTANCE;
            case 1:
                b((Throwable) obj);
                return Unit.INSTANCE;
            default:
                b((Throwable) obj);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final String toString() {
        switch (this.type) {
            case 0:
                return "CancelFutureOnCancel[" + ((ScheduledFuture) this.handle) + "]";
            case 1:
                return "DisposeOnCancel[" + ((DisposableHandle) this.handle) + "]";
            default:
                return "InvokeOnCancel[" + ((Function1) this.handle).getClass().getSimpleName() + "@" + ut.p(this) + "]";
        }
    }
}
