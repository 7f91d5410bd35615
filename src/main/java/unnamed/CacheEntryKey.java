/*
 * The key of a disk cache entry; its cache name is the entry's file name.
 */
package unnamed;

public interface CacheEntryKey {
    String cacheName();
}
