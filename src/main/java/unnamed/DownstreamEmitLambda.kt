/*
 * Forwards each value unchanged to the wrapped downstream collector and suspends until its emit
 * returns.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * `DownstreamEmitLambda`：包装下游 collector 的 lambda（用于 `FlowCollector.emit`）。
 */
class DownstreamEmitLambda(private val downstream: FlowCollector<Any?>) {
    suspend fun invoke(value: Any?) {
        downstream.emit(value)
    }
}
