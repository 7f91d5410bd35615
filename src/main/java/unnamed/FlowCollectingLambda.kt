/*
 * Collects the owner's flow into the given collector. The owner must be a DelegatingFlowOwner, or
 * the cast throws.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** 收集 lambda，委托给 owner 的 flow 收集 */
class FlowCollectingLambda(
    private val owner: FlowOwnerImpl,
) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        (owner as DelegatingFlowOwner).flow.collect(collector)
    }
}
