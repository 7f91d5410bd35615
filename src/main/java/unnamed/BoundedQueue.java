/*
 * A queue that keeps at most capacity items: the writer drops the oldest beyond that.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class BoundedQueue {
    public final Object items = new ConcurrentLinkedQueue<Object>();
    public final int capacity;

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }
}
