/*
 * Shared default dispatcher backed by one ThreadPoolScheduler sized from SchedulerSettings; it
 * refuses to be closed.
 */
package unnamed;

public final class DefaultDispatcher extends BaseDispatcher {

    @Override
    public final DispatcherView limitedParallelism(int parallelism) {
        GbTableThree.checkParallelism(parallelism);
        // A limit at or above the core pool size returns this dispatcher itself, since no view
        // could run more at once. Smaller limits get a limited view from the base class.
        return parallelism >= SchedulerSettings.CORE_POOL_SIZE ? this : super.limitedParallelism(parallelism);
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }

    public static final DefaultDispatcher INSTANCE;

    static {
        int coreSize = SchedulerSettings.CORE_POOL_SIZE;
        int maxSize = SchedulerSettings.MAX_POOL_SIZE;
        long keepAlive = SchedulerSettings.IDLE_TIMEOUT;
        String schedulerName = SchedulerSettings.SCHEDULER_NAME;
        DefaultDispatcher dispatcher = new DefaultDispatcher();
        // The scheduler is attached before INSTANCE is published, so INSTANCE always has one.
        dispatcher.scheduler = new ThreadPoolScheduler(keepAlive, schedulerName, coreSize, maxSize);
        INSTANCE = dispatcher;
    }
}
