/*
 * The APM log records kept in memory after a failed flush (up to 16 buffers).
 */
package unnamed;

public final class BufferCache {
    public final BoundedQueue queue = new BoundedQueue(16);
}
