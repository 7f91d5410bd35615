/*
 * Unwraps a completion state, returning it as is or throwing an exceptional completion's cause.
 */
package unnamed

object AwaitResultFunction: Function3<AwaitableJob, Any?, Any?, Any?> {
    override fun invoke(p1: AwaitableJob, p2: Any?, p3: Any?): Any? {
        val state = p3
        if (state !is ExceptionalCompletion) return state
        throw state.cause
    }
}
