/*
 * Forwards each emitted value to a channel, paired with this collector's fixed index. It then
 * yields, so other coroutines get a chance to run between emissions.
 */
package unnamed

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

class YieldingCollector(
    val target: SendChannel<IndexedValue<Any?>>,
    val index: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        target.send(IndexedValue(index, value))
        yield()
    }
}
