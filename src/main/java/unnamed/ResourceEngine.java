/*
 * Serves resource requests from three tiers in order: resources in active use held by weak
 * reference, then the memory cache, then a decode job. A memory-cache hit moves the resource into
 * the active set. A miss either joins an in-flight job for the same key or builds a new one and
 * starts it on an executor chosen by its first stage. A released resource leaves the active set
 * and goes back to the memory cache if cacheable; otherwise it is recycled.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import java.util.HashMap;
import java.util.Objects;

public final class ResourceEngine {
    public final ReferenceCache memoryCache;
    /**
     * Maps keys to ResourceWeakReference entries for resources currently handed out; its
     * references map is locked on the object itself.
     */
    public final ItemCountryCodeBinding activeResources;
    /**
     * Read once at class load. Level 2 is Log.VERBOSE, so the timing work below runs only when
     * verbose logging for the "Engine" tag is on.
     */
    public static final boolean isLoggable;

    /**
     * Maps keys to EngineJobs still running, so a second request for the same key can attach to
     * the existing job.
     */
    public final JobMap jobs;
    public final ResourceRecycler resourceRecycler;
    public final JobRunners jobRunners;
    /**
     * Supplies pooled DecodeJobs and the running order counter given to each one.
     */
    public final RunnerPool runnerPool;
    public final DefaultApmService resourceLock;

    public ResourceEngine(ReferenceCache memoryCache, DiskCacheFactory diskCacheFactory, ExecutorSupplier diskCacheExecutor, ExecutorSupplier sourceExecutor, ExecutorSupplier sourceUnlimitedExecutor, ExecutorSupplier animationExecutor) {
        this.memoryCache = memoryCache;
        EngineConfig config = new EngineConfig();
        config.diskCacheFactory = diskCacheFactory;
        this.activeResources = new ItemCountryCodeBinding();
        // Both listeners point back at this engine so the active set and the memory cache can
        // report to it; the config object reaches only the RunnerPool.
        synchronized (this) {
            synchronized (this.activeResources) {
                this.activeResources.listener = this;
            }
        }
        this.resourceLock = new DefaultApmService(0);
        this.jobs = new JobMap(1);
        this.jobRunners = new JobRunners(diskCacheExecutor, sourceExecutor, sourceUnlimitedExecutor, animationExecutor, this, this);
        this.runnerPool = new RunnerPool(config);
        this.resourceRecycler = new ResourceRecycler(3);
        memoryCache.listener = this;
    }

    static {
        isLoggable = Log.isLoggable("Engine", 2);
    }

    public final EngineResource getFromCache(EngineKey key, boolean isMemoryCacheable, long startTime) {
        // With caching off, the method returns null without touching either tier.
        if (isMemoryCacheable) {
            ItemCountryCodeBinding activeResources = this.activeResources;
            EngineResource active;
            synchronized (activeResources) {
                // A cleared weak reference means the resource was collected, so its stale entry is
                // removed and the lookup falls through to the memory cache.
                ResourceWeakReference reference = (ResourceWeakReference) ((HashMap) activeResources.references).get(key);
                if (reference == null) {
                    active = null;
                }
                else {
                    active = (EngineResource) reference.get();
                    if (active == null) {
                        activeResources.cleanupReference(reference);
                    }
                }
            }

            if (active != null) {
                // The resource is acquired for the caller before it is returned.
                active.acquire();
            }
            if (active != null) {
                if (ResourceEngine.isLoggable) {
                    int timingMode = TraceConstants.TIMING_MODE;
                    SystemClock.elapsedRealtimeNanos();
                    Objects.toString(key);
                }

                return active;
            }

            ReferenceCache memoryCache = this.memoryCache;
            Object removed;
            synchronized (memoryCache) {
                // remove is used rather than get because the entry is leaving the memory cache to
                // become active; currentSize drops by that entry's size so the cache's running
                // total stays accurate.
                removed = memoryCache.entries.remove(key);
                if (removed != null) {
                    memoryCache.currentSize -= (long) memoryCache.getSize(removed);
                }
            }
            Resource resource = (Resource) removed;
            EngineResource cached;
            if (resource == null) {
                cached = null;
            }
            else if (resource instanceof EngineResource) {
                cached = (EngineResource) resource;
            }
            else {
                // A cached resource of another type is wrapped in an EngineResource tied to this
                // key and engine, so it can be tracked like the rest.
                cached = new EngineResource(resource, true, true, key, this);
            }

            if (cached != null) {
                // The resource is acquired for the caller and then recorded as active, so a later
                // lookup for the key finds it in the first tier.
                cached.acquire();
                this.activeResources.activate(key, cached);
            }

            if (cached != null) {
                if (ResourceEngine.isLoggable) {
                    int timingMode = TraceConstants.TIMING_MODE;
                    SystemClock.elapsedRealtimeNanos();
                    Objects.toString(key);
                }

                return cached;
            }
        }

        return null;
    }

    /**
     * Only an EngineResource can be released; any other Resource throws IllegalArgumentException.
     */
    public static void release(Resource resource) {
        if (resource instanceof EngineResource) {
            ((EngineResource) resource).release();
        }
        else {
            throw new IllegalArgumentException("Cannot release anything but an EngineResource");
        }
    }

    public final DecodeResult load(RequestContext requestContext, Object model, CacheKey signature, int width, int height, Class resourceClass, Class transcodeClass, Priority priority, Options options, TransformationMap transformations, boolean isMemoryCacheable, boolean isTransformationRequired, OptionsHolder optionsHolder, boolean onlyRetrieveFromCache, boolean useUnlimitedSourceExecutor, ResourceCallback resourceCallback, ResourceExecutor executor) {
        long elapsedTime;
        if (ResourceEngine.isLoggable) {
            int timingMode = TraceConstants.TIMING_MODE;
            elapsedTime = SystemClock.elapsedRealtimeNanos();
        }
        else {
            elapsedTime = 0L;
        }

        // The key combines model, signature, size, transformations, classes and options, and both
        // the caches and the job map are indexed by it.
        EngineKey key = new EngineKey(model, signature, width, height, transformations, resourceClass, transcodeClass, optionsHolder);
        EngineResource fromCache;
        // Lookup and job creation share the engine lock, so two loads of one key cannot both miss
        // and start separate jobs.
        synchronized (this) {
            fromCache = this.getFromCache(key, isMemoryCacheable, elapsedTime);
            if (fromCache == null) {
                return this.createJob(requestContext, model, signature, width, height, resourceClass, transcodeClass, priority, options, transformations, isMemoryCacheable, isTransformationRequired, optionsHolder, onlyRetrieveFromCache, useUnlimitedSourceExecutor, resourceCallback, executor, key, elapsedTime);
            }
        }

        // A cache hit is delivered right away, outside the lock, and load returns null; a non-null
        // DecodeResult means the result arrives later through the callback.
        resourceCallback.onResourceReady(fromCache, DataSource.MEMORY_CACHE);
        return null;
    }

    public final synchronized void onEngineJobCancelled(EngineJob engineJob, EngineKey key, EngineResource resource) {
        // A cancelled job's cacheable resource is kept in the active set rather than dropped.
        if (resource != null && resource.isCacheable) {
            this.activeResources.activate(key, resource);
        }

        JobMap map = this.jobs;
        HashMap jobsByKey = map.map;
        // The entry is removed only if it is still this job, so a newer job started for the same
        // key stays registered.
        if (engineJob.equals(jobsByKey.get(key))) {
            jobsByKey.remove(key);
        }
    }

    public final void onResourceReleased(EngineKey key, EngineResource resource) {
        ItemCountryCodeBinding activeResources = this.activeResources;
        synchronized (activeResources) {
            // The weak reference is removed and cleared under the active-set lock, dropping any
            // strong hold it had on the resource.
            ResourceWeakReference reference = (ResourceWeakReference) ((HashMap) activeResources.references).remove(key);
            if (reference != null) {
                reference.resource = null;
                reference.clear();
            }
        }
        // Cacheable resources move to the memory cache; all others go to the recycler.
        if (resource.isCacheable) {
            Resource previous = (Resource) this.memoryCache.put(key, resource);
            return;
        }
        this.resourceRecycler.recycle(resource, false);
    }

    public final DecodeResult createJob(RequestContext requestContext, Object model, CacheKey signature, int width, int height, Class resourceClass, Class transcodeClass, Priority priority, Options options, TransformationMap transformations, boolean isMemoryCacheable, boolean isTransformationRequired, OptionsHolder optionsHolder, boolean onlyRetrieveFromCache, boolean useUnlimitedSourceExecutor, ResourceCallback resourceCallback, ResourceExecutor executor, EngineKey key, long startTime) {
        EngineJob engineJob = (EngineJob) this.jobs.map.get(key);
        // An in-flight job for the key gains this callback instead of a duplicate decode, and the
        // returned handle refers to the shared job.
        if (engineJob != null) {
            engineJob.addCallback(resourceCallback, executor);
            if (ResourceEngine.isLoggable) {
                int timingMode = TraceConstants.TIMING_MODE;
                SystemClock.elapsedRealtimeNanos();
                Objects.toString(key);
            }

            return new DecodeResult(this, resourceCallback, engineJob);
        }

        engineJob = (EngineJob) jobRunners.engineJobPool.acquire();
        // The per-request flags are written under the pooled job's lock, the same lock held when
        // the job is started below.
        synchronized (engineJob) {
            engineJob.key = key;
            engineJob.onlyRetrieveFromCache = onlyRetrieveFromCache;
            engineJob.useUnlimitedSourceExecutor = useUnlimitedSourceExecutor;
        }

        RunnerPool pool = this.runnerPool;
        DecodeJob decodeJob = (DecodeJob) pool.decodeJobPool.acquire();

        // Each new decode job takes the next value of the pool's counter, such as 0, 1, 2 in
        // creation order; when reached from load, this runs under the engine lock.
        int decodeJobOrder = pool.nextOrder++;
        DecodeHelper decodeHelper = decodeJob.decodeHelper;
        decodeHelper.requestContext = requestContext;
        decodeHelper.model = model;
        decodeHelper.signature = signature;
        decodeHelper.width = width;
        decodeHelper.height = height;
        decodeHelper.options = options;
        decodeHelper.resourceClass = resourceClass;
        decodeHelper.diskCacheProvider = decodeJob.diskCacheProvider;
        decodeHelper.transcodeClass = transcodeClass;
        decodeHelper.priority = priority;
        decodeHelper.optionsHolder = optionsHolder;
        decodeHelper.transformationMap = transformations;
        decodeHelper.isMemoryCacheable = isMemoryCacheable;
        decodeHelper.isTransformationRequired = isTransformationRequired;
        decodeJob.requestContext = requestContext;
        decodeJob.signature = signature;
        decodeJob.priority = priority;
        decodeJob.key = key;
        decodeJob.width = width;
        decodeJob.height = height;
        decodeJob.options = options;
        decodeJob.optionsHolder = optionsHolder;
        decodeJob.engineJob = engineJob;
        decodeJob.order = decodeJobOrder;
        decodeJob.runReason = RunReason.INITIALIZE;
        decodeJob.model = model;

        // The job is registered and given its callback before it starts, so a concurrent load of
        // the same key finds it and the callback is ready for its result.
        this.jobs.map.put(key, engineJob);
        engineJob.addCallback(resourceCallback, executor);
        synchronized (engineJob) {
            engineJob.decodeJob = decodeJob;
            // Starting from INITIALIZE picks the first stage; with useUnlimitedSourceExecutor set,
            // non-cache stages go to the unlimited source executor.
            Stage nextStage = decodeJob.getNextStage(Stage.INITIALIZE);
            // Disk cache stages run on the disk cache executor, everything else on a source executor
            (nextStage != Stage.RESOURCE_CACHE && nextStage != Stage.DATA_CACHE
                    ? engineJob.useUnlimitedSourceExecutor ? engineJob.sourceUnlimitedExecutor : engineJob.sourceExecutor
                    : engineJob.diskCacheExecutor).execute(decodeJob);
        }

        if (ResourceEngine.isLoggable) {
            int timingMode = TraceConstants.TIMING_MODE;
            SystemClock.elapsedRealtimeNanos();
            Objects.toString(key);
        }

        return new DecodeResult(this, resourceCallback, engineJob);
    }
}
