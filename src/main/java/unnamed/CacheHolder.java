/*
 * Holds one process-wide CacheStore, created at class initialisation with a ConcurrentHashMap for
 * its entries.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public abstract class CacheHolder {
    public static final CacheStore cache;

    static {
        CacheStore cacheStore = new CacheStore();
        cacheStore.entries = new ConcurrentHashMap();
        cache = cacheStore;
    }
}
