/*
 * A continuation object that holds up to five saved values, the last result and a state label, so
 * that fp1.collect can suspend and later resume where it stopped.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FlowCollectContinuation(
    private val flow: fp1,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var `L$0`: Any? = null
    var `L$1`: Any? = null
    var `L$2`: Any? = null
    var `L$3`: Any? = null
    var `L$4`: Any? = null
    var result: Result<Any?>? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit tells collect that it is being resumed with this continuation.
        label = label or Int.MIN_VALUE
        // Re-enters collect with null as its first argument and this object, which carries the
        // saved state.
        return flow.collect(null, this)
    }
}
