/*
 * A disk cache of files by key: getFile gives the cached file or null, putFile has the writer
 * fill a new entry.
 */
package unnamed;

import java.io.File;

public interface DiskCacheStore {
    File getFile(CacheEntryKey key);

    void putFile(CacheEntryKey key, CacheWriter writer);
}
