/*
 * Combines the latest values of several flows. Each source flow is collected in its own coroutine,
 * which sends index-tagged values into one shared channel sized to the flow count. The receive
 * loop stores the newest value per index and emits a transformed array once every flow has
 * produced at least one value. The last collector to finish closes the channel, which ends the
 * loop.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

internal class CombineLatestArrayLambda<T, R>(
    private val flows: Array<Flow<T>>,
    private val arrayFactory: () -> Array<T?>?,
    private val transform: suspend FlowCollector<R>.(Array<T>) -> Unit,
    private val downstream: FlowCollector<R>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val size = flows.size
        if (size == 0) return
        val latestValues = arrayOfNulls<Any>(size)
        // The NULL sentinel marks slots with no value yet, so a null emitted by a flow still
        // counts as received.
        latestValues.fill(NULL)
        val channel = Channel<IndexedValue<Any?>>(size)
        val remainingCollectors = AtomicInteger(size)
        for (i in flows.indices) {
            scope.launch {
                try {
                    flows[i].collect { value -> channel.send(IndexedValue(i, value)) }
                } finally {
                    // This sits in finally, so the channel also closes when the last collector
                    // fails or is cancelled.
                    if (remainingCollectors.decrementAndGet() == 0) {
                        channel.close()
                    }
                }
            }
        }

        val received = ByteArray(size)
        var receivedSize = 0
        var index = 0
        // Buffered elements are drained without suspending until a flow repeats within a round.
        // For buffered A1, B1, A2, the loop stores A1 and B1, then stores A2 and stops, and one
        // emission carries [A2, B1].
        var roundCounter: Byte = 1
        while (true) {
            var element = channel.receiveCatching().getOrNull() ?: break
            do {
                index = element.index
                if (latestValues[index] === NULL) {
                    receivedSize++
                }
                latestValues[index] = element.value
                if (received[index] == roundCounter) {
                    break
                }
                received[index] = roundCounter
                element = channel.tryReceive().getOrNull() ?: break
            } while (true)

            // Emit only once every flow has produced at least one value
            if (receivedSize == size) {
                val results = arrayFactory()
                // With no factory, the shared latestValues array itself is passed on; otherwise
                // the values are copied into a fresh array.
                if (results == null) {
                    downstream.transform(latestValues as Array<T>)
                } else {
                    (latestValues as Array<T?>).copyInto(results)
                    downstream.transform(results as Array<T>)
                }
            }
            ++roundCounter
        }
    }
}
