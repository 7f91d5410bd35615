/*
 * A node of a lock-free, circular, doubly linked list (a job's list of completion handlers). next
 * is the following node, or a RemovedMarker wrapping it once this node is removed; prev is a hint
 * that repairLinks corrects. A node alone links to itself. next and the removed-marker cache
 * change only through nextUpdater and markerUpdater.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

open class LinkedNode {
    @Volatile
    @JvmField
    var next: Any? = this

    @Volatile
    @JvmField
    var prev: LinkedNode = this

    @Volatile
    @JvmField
    var removedRef: RemovedMarker? = null

    fun nextNode(): Any? = next

    /**
     * Unlinks the removed nodes just before this one: each one's predecessor is pointed at this
     * node, and prev follows.
     */
    fun repairLinks() {
        while (true) {
            val before = prev
            if (before.next !is RemovedMarker || before === this) {
                return
            }
            val beforeThat = before.prev
            nextUpdater.compareAndSet(beforeThat, before, this)
            prev = beforeThat
        }
    }

    companion object {
        @JvmField
        val nextUpdater: AtomicReferenceFieldUpdater<LinkedNode, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(LinkedNode::class.java, Any::class.java, "next")

        @JvmField
        val markerUpdater: AtomicReferenceFieldUpdater<LinkedNode, RemovedMarker?> =
            AtomicReferenceFieldUpdater.newUpdater(LinkedNode::class.java, RemovedMarker::class.java, "removedRef")
    }
}
