/*
 * Emits the result of applying the transform to the first two combined values; any further values
 * are ignored.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal final class CombineTransformLambda(
    private val transform: suspend (Any?, Any?) -> Any?
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>, values: Array<Any?>) {
        collector.emit(transform(values[0], values[1]))
    }
}
