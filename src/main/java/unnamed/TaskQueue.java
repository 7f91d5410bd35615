/*
 * Keeps pending, running and finished task lists with a cap of 200, and posts its first scheduled
 * task to TaskDispatcher.instance.
 */
package unnamed;

import java.util.LinkedList;

public final class TaskQueue {
    public final int maxSize;
    public final LinkedList pending;
    public final LinkedList running;
    public final LinkedList finished;
    public boolean scheduled;

    public TaskQueue() {
        this.pending = new LinkedList();
        this.running = new LinkedList();
        this.finished = new LinkedList();
        this.maxSize = 200;
    }

    /**
     * While scheduled is true, later calls return at once and their task is dropped. The first
     * call sets the flag and posts a RunnableTask that carries this queue and the task.
     */
    public final void schedule(TaskItem task) {
        if (this.scheduled) {
            return;
        }
        this.scheduled = true;
        TaskDispatcher.instance.post(new RunnableTask(5, this, task, false));
    }
}
