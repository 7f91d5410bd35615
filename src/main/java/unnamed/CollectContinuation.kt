/*
 * A continuation for a suspended collect on AbstractSafeFlow. When resumed, it calls collect again
 * with a null collector and itself as continuation.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class CollectContinuation(
    private val owner: AbstractSafeFlow<*>,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    override fun invokeSuspend(result: Any?): Any? =
        owner.collect(null, this)
}
