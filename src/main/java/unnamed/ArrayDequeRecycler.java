/*
 * Cache whose removal callback c puts the key back onto the static s31.b deque.
 */
package unnamed;

import java.util.ArrayDeque;

public final class ArrayDequeRecycler extends CacheEntryBase {
    public ArrayDequeRecycler(long maxSize) {
        super(maxSize);
    }

    // returns the evicted key to the shared pool
    @Override
    public final void c(Object key, Object value) {
        s31 recycledKey = (s31) key;
        recycledKey.getClass();
        ArrayDeque arrayDeque = s31.b;
        // s31.b is static and ArrayDeque is not thread-safe, so every offer locks the deque
        // itself.
        synchronized (arrayDeque) {
            arrayDeque.offer(recycledKey);
        }
    }
}
