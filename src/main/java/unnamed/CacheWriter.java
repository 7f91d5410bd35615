/*
 * Writes a disk cache entry into the given file; false when nothing was written.
 */
package unnamed;

import java.io.File;

public interface CacheWriter {
    boolean write(File file);
}
