/*
 * Extends r0 with two ways to read the result. c() checks the current state from I() at once and
 * throws for yk0 or kn (CompletedExceptionally) states. s() suspends through u().
 */
package unnamed

import kotlin.coroutines.CoroutineContext

open class DeferredJobImpl(
    parentContext: CoroutineContext,
    active: Boolean
) : r0(parentContext, active), kv {

    /**
     * Returns the completed value, or throws if the job has not completed yet
     * or has completed with an exception.
     */
    override fun c(): Any? {
        val state = I()
        if (state is yk0) {
            throw IllegalStateException("This job has not completed yet")
        }
        if (state is kn) {
            throw state.a
        }
        return dp.Y(state)
    }

    override suspend fun s(): Any? = u()
}
