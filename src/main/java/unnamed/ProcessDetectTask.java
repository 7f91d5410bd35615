/*
 * Defines a non-blocking task of the process-detect event type. Its timeout is ten minutes when
 * longInterval is set and thirty seconds otherwise. On success it resubmits the manager's current
 * task while holding the manager's lock.
 */
package unnamed;

import client.core.event.model.type.EventType;

/**
 * 进程检测
 */
public final class ProcessDetectTask extends BaseTask {

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public long getTimeout() {
        return longInterval ? 10 * 60 * 1000L : 30L * 1000L;
    }

    @Override
    public EventType getType() {
        return EventType.PROCESS_DETECT;
    }

    public ProcessDetectTask(TaskManager manager) {
        super(manager);
    }

    @Override
    public boolean onFinished(boolean result) {
        if (result) {
            TaskManager taskManager = (TaskManager) this.manager;
            synchronized (taskManager) {
                taskManager.submit(taskManager.current);
            }
            return result;
        }
        return result;
    }
}
