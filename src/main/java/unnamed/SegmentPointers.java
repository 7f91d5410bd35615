/*
 * The atomic updater of SegmentNode.next, through which segments are linked and the list closed.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SegmentPointers {
    public static final AtomicReferenceFieldUpdater<SegmentNode, Object> updater =
            AtomicReferenceFieldUpdater.newUpdater(SegmentNode.class, Object.class, "next");
}
