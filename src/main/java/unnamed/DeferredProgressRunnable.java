/*
 * Applies a progress value to its owner, with the mode choosing how. Mode 0 sets the animator's
 * upper frame bound and keeps its current minimum, mode 1 sets the current frame, and any other
 * mode calls setProgress directly. Modes 0 and 1 need the owner's composition; while it is null, a
 * copy is queued instead.
 */
package unnamed;

public final class DeferredProgressRunnable implements LazyTask {
    public final DeferredActions owner;
    public final int mode;
    public final float value;

    public DeferredProgressRunnable(DeferredActions owner, float value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                DeferredActions owner = this.owner;
                fy0 composition = owner.composition;
                float value = this.value;
                if (composition == null) {
                    // The queued copy keeps the same mode and value so that the identical step can
                    // run later.
                    owner.pendingTasks.add(new DeferredProgressRunnable(owner, value, 0));
                } else {
                    float frame = PointMath.lerp(composition.k, composition.l, value);
                    ProgressAnimator animator = owner.animator;
                    animator.setFrameBounds(animator.minFrame, frame);
                }
                break;
            }
            case 1: {
                DeferredActions owner = this.owner;
                fy0 composition = owner.composition;
                float value = this.value;
                if (composition == null) {
                    owner.pendingTasks.add(new DeferredProgressRunnable(owner, value, 1));
                } else {
                    // The interpolated frame is truncated to an int before it is set.
                    owner.setFrame((int) PointMath.lerp(composition.k, composition.l, value));
                }
                break;
            }
            default:
                this.owner.setProgress(this.value);
        }

    }
}
