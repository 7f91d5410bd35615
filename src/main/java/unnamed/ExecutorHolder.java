/*
 * Creates two shared executors when the class loads: a one-thread scheduler named CheckToDump and
 * a general pool named Normal.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorHolder {
    public static final ScheduledExecutorService DUMP_SCHEDULER;
    public static final ThreadPoolExecutor NORMAL_EXECUTOR;

    static {
        ScheduledExecutorService single_threaded_scheduledExecutor = Executors.newScheduledThreadPool(1, new NamedThreadFactory("CheckToDump", 1));
        DUMP_SCHEDULER = single_threaded_scheduledExecutor;
        // The work queue is unbounded, so new tasks wait in the queue instead of starting threads
        // beyond the single core thread.
        ThreadPoolExecutor res = new ThreadPoolExecutor(1, 5, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new NamedThreadFactory("Normal", 1));
        // 允许核心线程超时
        res.allowCoreThreadTimeOut(true);
        NORMAL_EXECUTOR = res;
    }
}
