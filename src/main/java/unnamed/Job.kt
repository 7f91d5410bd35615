/*
 * The state holder of a job: _state is EmptyState while no handler is installed, a single
 * JobHandleBase, a NodeList of handlers, or the final state; it changes only through
 * stateUpdater.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

open class Job : CoroutineJob {
    @Volatile
    @JvmField
    var _state: Any? = EmptyState

    fun getState(): Any? = _state

    companion object {
        @JvmField
        val stateUpdater: AtomicReferenceFieldUpdater<Job, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(Job::class.java, Any::class.java, "_state")
    }
}
