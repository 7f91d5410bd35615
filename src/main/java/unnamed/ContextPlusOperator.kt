/*
 * Adds one element to a context with plus, so it replaces any existing element that has the same
 * key.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

object ContextPlusOperator : (CoroutineContext, CoroutineContext.Element) -> CoroutineContext
{
    override fun invoke(ctx1: CoroutineContext, ctx2: CoroutineContext.Element): CoroutineContext {
        return ctx1.plus(ctx2)
    }
}
