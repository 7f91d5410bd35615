/*
 * Forwards one value to the given collector by calling its emit.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

object FlowEmitterRef {
    suspend operator fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        collector.emit(value)
    }
}
