/*
 * Runs one of three deferred UI actions chosen by kind. Kind 0 calls sendEventForVirtualView on
 * the target's g field. Kind 1 calls smoothScrollToPosition on its i field. Any other kind moves
 * the SmartRefreshLayout inside a RefreshContext back toward rest. The target's runtime type must
 * match the kind, or the cast in run throws ClassCastException.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public int position;
    public final Object target;

    public DispatchRunnable(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    /**
     * This form fixes kind 0 and position -1, so the event is sent for virtual view id -1.
     */
    public DispatchRunnable(com.google.android.material.slider.b slider) {
        this.kind = 0;
        this.target = slider;
        this.position = -1;
    }

    @Override
    public final void run() {
        Animator animator;
        AnimationUpdater updater;

        switch (this.kind) {
            case 0:
                ((com.google.android.material.slider.b) this.target).g.sendEventForVirtualView(this.position, 4);
                break;
            case 1:
                ((com.google.android.material.datepicker.m) this.target).i.smoothScrollToPosition(this.position);
                break;
            default:
                RefreshContext context = (RefreshContext) this.target;
                SmartRefreshLayout layout = context.layout;
                int position = this.position;

                // The updater is fetched only when flag N is set and position is negative. It
                // receives one update from a 0-to-0 animator. In every other case it stays null.
                if (layout.N && position < 0) {
                    updater = layout.w0.e(layout.b);
                    if (updater != null) {
                        updater.onAnimationUpdate(ValueAnimator.ofInt(0, 0));
                    }
                } else {
                    updater = null;
                }

                // The end listener is built before branching so that it runs exactly once: either
                // attached to the chosen animator or called directly below.
                AnimatorEndListener endListener = new AnimatorEndListener(this, 8);
                int offset = layout.b;
                // A positive offset always animates back to 0.
                if (offset > 0) {
                    animator = layout.z0.f(0);
                } else {
                    // A zero offset, or a fed updater, stops motion at once. Any running J0 gets
                    // duration 0, is cancelled and cleared; then z0.j(0, false) is called, the
                    // state is set to None, and no animator is produced.
                    if (updater != null || offset == 0) {
                        ValueAnimator valueAnimator = layout.J0;
                        if (valueAnimator != null) {
                            valueAnimator.setDuration(0);
                            layout.J0.cancel();
                            layout.J0 = null;
                        }
                        layout.z0.j(0, false);
                        layout.z0.m(RefreshState.None);
                        animator = null;
                    } else {
                        // This branch handles a negative offset with no updater. If the context is
                        // disabled or H is off, it animates to 0. Otherwise it animates only as
                        // far as -l0. For example, with l0 = 100, an offset of -150 animates to
                        // -100, while -50 just sets state None.
                        if (!context.enabled || !layout.H) {
                            animator = layout.z0.f(0);
                        } else {
                            int limit = -layout.l0;
                            if (offset < limit) {
                                animator = layout.z0.f(limit);
                            } else {
                                layout.n(RefreshState.None);
                                animator = null;
                            }
                        }
                    }
                }

                if (animator != null) {
                    animator.addListener(endListener);
                } else {
                    // Passes null because no animator exists, so the end work still runs
                    // synchronously.
                    endListener.onAnimationEnd(null);
                }
                break;
        }
    }
}
