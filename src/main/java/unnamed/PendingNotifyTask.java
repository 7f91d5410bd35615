/*
 * Sets the target animator's frame range from x to y once a composition exists. Until then, it
 * puts a copy of itself on the target's pendingTasks to run later.
 */
package unnamed;

public final class PendingNotifyTask implements PendingTask {
    public final DeferredActions target;
    public final int x;
    public final int y;

    public PendingNotifyTask(DeferredActions deferredActions, int x, int y) {
        this.target = deferredActions;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        // Without a composition yet, queue a copy of this task to run later
        if (this.target.composition == null) {
            this.target.pendingTasks.add(new PendingNotifyTask(this.target, this.x, this.y));
            return;
        }
        // Adding 0.99 keeps all of frame y inside the range without reaching y + 1. For example, x
        // 10 and y 20 give a range of 10 to 20.99.
        this.target.animator.setFrameRange(this.x, this.y + 0.99f);
    }
}
