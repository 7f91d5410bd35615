/*
 * Shares one LruCache built with 1000, backed by a ReusablePool of 12, with enabled fixed at true.
 */
package unnamed;

public abstract class CacheHolder2 {
    public static final LruCache cache = new LruCache(1000);
    public static final boolean enabled;

    static {
        enabled = true;
        cache.pool = new ReusablePool(12);
    }
}
