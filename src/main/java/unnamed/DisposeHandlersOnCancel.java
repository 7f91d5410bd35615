/*
 * Cancellation handler that disposes every DisposableHandle it was given, whether it is called
 * through onCancel or invoke.
 */
package unnamed;

import kotlin.Unit;
import kotlinx.coroutines.DisposableHandle;

public final class DisposeHandlersOnCancel extends CancelHandler {
    public final DisposableHandle[] handles;

    public DisposeHandlersOnCancel(DisposableHandle[] handles) {
        this.handles = handles;
    }

    @Override // unnamed.CancelHandler
    public final void onCancel(Throwable th) {
        dispose();
    }

    public final void dispose() {
        DisposableHandle[] handles = this.handles;
        // Handles are disposed in array order; if one dispose call throws, the remaining handles
        // are skipped.
        for (DisposableHandle handle : handles) {
            handle.dispose();
        }
    }

    @Override
    public final Object invoke(Object obj) {
        // The cause is not used, but an argument that is neither null nor a Throwable fails this
        // cast before anything is disposed.
        Throwable th = (Throwable) obj;
        dispose();
        return Unit.INSTANCE;
    }

    @Override
    public final String toString() {
        return "DisposeHandlersOnCancel[" + this.handles + "]";
    }
}
