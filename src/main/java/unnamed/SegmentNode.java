/*
 * A node of a lock-free list of segments with consecutive ids. next holds the following segment,
 * or CLOSED once the list is closed, and is changed only through SegmentPointers.updater. A
 * segment whose slots are all cleaned is removed: walks step over it and cleanup unlinks it.
 */
package unnamed;

public abstract class SegmentNode {
    /** The closed marker a list walk returns instead of a segment. */
    public static final DispatcherType CLOSED = new DispatcherType("CLOSED");

    public final long id;
    public volatile Object next;
    public volatile SegmentNode prev;

    protected SegmentNode(long id, SegmentNode prev) {
        this.id = id;
        this.prev = prev;
    }

    public abstract boolean isRemoved();

    /** Links the nearest live neighbours to each other; the tail segment stays in place. */
    public void cleanup() {
        Object following = next;
        if (!(following instanceof SegmentNode)) {
            return;
        }
        SegmentNode before = prev;
        while (before != null && before.isRemoved()) {
            before = before.prev;
        }
        ((SegmentNode) following).prev = before;
        if (before != null) {
            SegmentPointers.updater.compareAndSet(before, this, following);
        }
    }
}
