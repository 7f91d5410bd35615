/*
 * Continuation used to re-enter ResultProducer.produce on resume. It stores the incoming result
 * and sets the top bit of label, so label 1 becomes Int.MIN_VALUE + 1. It then returns the suspend
 * marker unchanged, or wraps any other outcome in ProducedResult.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContinuationWrapper(
    val owner: ResultProducer,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Result<Any?> = Result.success(null)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        val outcome = ResultProducer.produce(owner, this)
        if (outcome === COROUTINE_SUSPENDED) {
            return outcome
        }
        return ProducedResult(outcome)
    }
}
