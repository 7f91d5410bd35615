/*
 * Forwards a value downstream only when its transformed key is not equivalent to the last
 * forwarded key; lastValue holds that key across emissions.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

final class DistinctFlowCollector<T>(
    private val options: FoldingStateFlow<T>,
    private val lastValue: Ref.ObjectRef<Any?>,
    private val downstream: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val transformedValue = options.transform(value)
        val lastValue = this.lastValue.element
        // 仅在首次或与上一个值不等价时向下游发送
        if (lastValue === CoroutineDispatchers.NO_VALUE || !options.collector(lastValue, transformedValue)) {
            // The stored value is the transformed key, while downstream receives the original
            // value. For example, keys 1, 1, 2 under equality forward the first and third values.
            this.lastValue.element = transformedValue
            downstream.emit(value)
        }
    }
}
