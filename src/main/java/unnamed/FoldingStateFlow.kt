/*
 * Wraps upstream so each collect seeds a fresh shared reference with jw1.g and passes values
 * through DistinctFlowCollector to the caller's collector.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class FoldingStateFlow(val upstream: Flow<Any?>, val transform: y80, val collector: x80) : Flow<Any?> {

    override suspend fun collect(flowCollector: FlowCollector<Any?>) {
        val eq = Ref.ObjectRef<Any?>()
        eq.element = jw1.g
        upstream.collect(DistinctFlowCollector(this, eq, flowCollector))
    }
}
