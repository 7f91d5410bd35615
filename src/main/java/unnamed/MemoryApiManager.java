/*
 * Process-wide memory monitor controller, reached through getInstance. start refuses to run unless
 * initialized is already true, then queues its work on the normal executor. isDebuggable is true
 * only when a config exists, is enabled, and the app carries the debuggable flag; any failure
 * yields false.
 */
package unnamed;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import memory.monitor.api.config.MemoryConfig;

public final class MemoryApiManager {

    public static volatile MemoryApiManager instance;

    public Application application;

    public volatile boolean started;

    public volatile boolean running;

    public volatile boolean initialized;

    public long startTime;

    public ScheduleHandler scheduler;

    public MemoryConfig config;

    public String processName;

    /**
     * Double-checked locking on the class. Because instance is volatile, other threads see the
     * manager only after startTime and scheduler are set.
     */
    public static MemoryApiManager getInstance() {
        if (instance == null) {
            synchronized (MemoryApiManager.class) {
                if (instance == null) {
                    MemoryApiManager manager = new MemoryApiManager();
                    manager.startTime = 0L;
                    manager.scheduler = new ScheduleHandler(13);
                    instance = manager;
                }
            }
        }
        return instance;
    }

    public final boolean isDebuggable() {
        try {
            if (this.config != null) {
                if (!this.config.enabled) {
                    return false;
                }
                else {
                    try {
                        ApplicationInfo ai = application.getApplicationInfo();
                        return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            MemoryLog.info(Log.getStackTraceString(e));
            return false;
        }
    }

    public final void start() {
        // Repeat calls return here, so the task is queued at most once per manager.
        if (this.started) return;
        MemoryLog.info("MemoryApi start");
        this.started = true;
        if (!this.initialized) {
            throw new IllegalStateException("You must call init() first before using !!!");
        }
        // The work runs off the calling thread, on NORMAL_EXECUTOR.
        ExecutorHolder.NORMAL_EXECUTOR.execute(new WheelScrollTask(this, 23));
    }
}
