/*
 * The process's one BufferCache.
 */
package unnamed;

public final class BufferCacheHolder {
    public static final BufferCache instance = new BufferCache();

    private BufferCacheHolder() {
    }
}
