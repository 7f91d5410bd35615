/*
 * Folds one coroutine context element into an accumulated context with plus, so it can act as the
 * operation of a context fold.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.jvm.internal.Ref

class ContextCombineFunction(
    private val leftoverContext: Ref.ObjectRef<CoroutineContext>,
    private val isNewCoroutine: Boolean
) : Function2<CoroutineContext, Element, CoroutineContext> {
    override fun invoke(p1: CoroutineContext, p2: Element): CoroutineContext {
        // plus replaces any element in p1 that has the same key as p2.
        return p1.plus(p2)
    }
}
