/*
 * Weakly tracks an engine resource and registers with a queue so its collection can be noticed,
 * keeping its key and cacheable flag.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class ResourceWeakReference extends WeakReference {
    public final boolean isCacheable;
    public final EngineKey key;
    public Resource resource;

    public ResourceWeakReference(EngineKey key, EngineResource resource, ReferenceQueue queue) {
        super(resource, queue);
        // key must be non-null.
        ColorSpanFactory.checkNotNull(key, "Argument must not be null");
        this.key = key;
        // The flag is copied at construction, so later changes to the resource do not affect it.
        boolean cacheable = resource.isCacheable;
        // The strong field starts empty; until a caller assigns it, only the weak reference points
        // at the resource.
        this.resource = null;
        this.isCacheable = cacheable;
    }
}
