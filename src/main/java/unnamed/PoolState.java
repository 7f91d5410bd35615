/*
 * Process-wide pool state: a counter and a thread-safe queue (PoolHolder.POOL).
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public final class PoolState {
    public AtomicLong counter;
    public ConcurrentLinkedQueue<Object> queue;
}
