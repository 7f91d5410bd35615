/*
 * Emits each value to a wrapped downstream collector inside a fixed coroutine context. That
 * context's thread-context elements are computed once in the constructor and reused for every
 * emit.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class FlowCollectorAdapter implements FlowCollector {
    public final CoroutineContext context;
    public final DownstreamEmitLambda safeCollector;
    public final Object threadContext;

    public FlowCollectorAdapter(FlowCollector flowCollector, CoroutineContext coroutineContext) {
        this.context = coroutineContext;
        this.threadContext = ThreadContextHelper.threadContextElements(coroutineContext);
        this.safeCollector = new DownstreamEmitLambda(flowCollector, null);
    }

    @Override // unnamed.FlowCollector
    public final Object emit(Object obj, Continuation continuation) {
        Object result = AndroidVersion.runWithContext(this.context, obj, this.threadContext, this.safeCollector, continuation);
        // Callers get either the suspension marker, unchanged, or Unit.a once the emit finished
        // without suspending.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
