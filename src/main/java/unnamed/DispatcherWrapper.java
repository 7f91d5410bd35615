/*
 * Singleton dispatcher that hands every task to the shared default scheduler in non-blocking mode
 * and ignores the dispatch context. dispatch and dispatchYield differ only in the final flag they
 * pass, false versus true.
 */
package unnamed;

public final class DispatcherWrapper extends TaskDispatcher {
    public static final DispatcherWrapper INSTANCE = new DispatcherWrapper();

    @Override // unnamed.TaskDispatcher
    public final TaskDispatcher limitedParallelism(final int i) {
        GbTableThree.checkParallelism(i);
        // A request of at least corePoolSize returns this. With a pool size of 8, a request of 8
        // or 16 keeps this, while 4 goes to the parent's limitedParallelism.
        return i >= SchedulerSettings.corePoolSize ? this : super.limitedParallelism(i);
    }

    @Override // unnamed.TaskDispatcher
    public final void dispatch(final DispatchContext dispatchContext, final Runnable runnable) {
        SchedulerDispatcher dispatcher = SharedDispatchers.defaultDispatcher;
        TaskMode mode = SchedulerSettings.nonBlockingMode;
        dispatcher.scheduler.dispatch(runnable, mode, false);
    }

    @Override // unnamed.TaskDispatcher
    public final void dispatchYield(final DispatchContext dispatchContext, final Runnable runnable) {
        SchedulerDispatcher dispatcher = SharedDispatchers.defaultDispatcher;
        TaskMode mode = SchedulerSettings.nonBlockingMode;
        dispatcher.scheduler.dispatch(runnable, mode, true);
    }
}
