/*
 * Size-bounded cache of engine resources that hands evicted entries to the engine's recycler.
 */
package unnamed;

public final class ReferenceCache extends CacheEntryBase {
    public ResourceEngine engine;

    public ReferenceCache(long maxSize) {
        super(maxSize);
    }

    @Override
    public final void onItemEvicted(Object key, Object item) {
        EngineResource engineResource = (EngineResource) item;
        ResourceEngine resourceEngine = this.engine;
        // With no engine attached, evicted items are dropped without recycling.
        if (resourceEngine != null && engineResource != null) {
            resourceEngine.resourceRecycler.recycle(engineResource, true);
        }
    }

    @Override
    public final int getSize(Object value) {
        EngineResource engineResource = (EngineResource) value;
        // A null value still counts as size 1 toward the limit.
        return engineResource == null ? 1 : engineResource.size();
    }
}
