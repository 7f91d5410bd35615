/*
 * Base for job completion handlers. Each handler is a list node, a disposable handle, an
 * incomplete state and a Throwable callback at once. dispose() reads the job state in a loop. When
 * the state is this handler itself, a CAS swaps it for EmptyState. When it is an incomplete state
 * with a list, it unlinks this node by pointing its next link at a removed marker.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle

abstract class JobHandleBase : LinkedNode(), DisposableHandle, Incomplete, Function1<Throwable, Unit> {
    abstract fun onCancellation(cause: Throwable?)

    lateinit var job: Job
    override val list: NodeList?
        get() = null

    override val isActive: Boolean
        get() = true

    fun getParent(): CoroutineJob? = job

    override fun dispose() {
        // Loops because a failed CAS means the state changed concurrently and must be read again.
        while (true) {
            val state = job.getState()
            if (state !is JobHandleBase) {
                if (state is Incomplete && state.list != null) {
                    // Unlink this node by replacing its successor link with a removed marker
                    while (true) {
                        val next = nextNode()
                        // A removed marker means the node is already unlinked. A self-link means
                        // it is alone, so there is nothing to unlink.
                        if (next is RemovedMarker) return
                        if (next === this) return
                        val successor = next as LinkedNode
                        // Any marker already cached on the successor is reused, and a new one is
                        // only stored when none exists.
                        var marker = LinkedNode.markerUpdater.get(successor) as RemovedMarker?
                        if (marker == null) {
                            marker = RemovedMarker(successor)
                            LinkedNode.markerUpdater.lazySet(successor, marker)
                        }
                        // On success the successor repairs its links; on failure next is reread
                        // and the step retried.
                        if (LinkedNode.nextUpdater.compareAndSet(this, next, marker)) {
                            successor.repairLinks()
                            return
                        }
                    }
                }
                return
            }
            // Another single handler holds the state, so this one is not installed and there is
            // nothing to do.
            if (state != this) return
            if (Job.stateUpdater.compareAndSet(job, state, EmptyState)) return
        }
    }

    override fun toString(): String =
        "${this.javaClass.simpleName}@${identityHash(this)}[job@${identityHash(job)}]"
}
