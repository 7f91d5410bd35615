/*
 * Holds one process-wide PoolState, built once when the class loads, with a zero counter and an
 * empty thread-safe queue.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public abstract class PoolHolder {
    public static final PoolState POOL;

    static {
        PoolState poolState = new PoolState();
        poolState.counter = new AtomicLong(0L);
        poolState.queue = new ConcurrentLinkedQueue<>();
        POOL = poolState;
    }
}
