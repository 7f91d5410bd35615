/*
 * While holding the cache's monitor, trims the journal cache and, when a rebuild is needed,
 * rebuilds it and resets operationCount to 0. It does nothing once the writer is null and always
 * returns null.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class BufferFlushTask implements Callable {
    public final JournalCache cache;

    public BufferFlushTask(JournalCache cache) {
        this.cache = cache;
    }

    @Override
    public final Object call() throws IOException {
        synchronized (this.cache) {
            if (this.cache.writer != null) {
                this.cache.trim();
                if (this.cache.needsRebuild()) {
                    this.cache.rebuild();
                    this.cache.operationCount = 0;
                }
            }

            return null;
        }
    }
}
