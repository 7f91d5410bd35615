/*
 * Shows a drawable over a CircularRevealView only while an animation runs: the overlay is set when
 * the animation starts and cleared to null when it ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

public final class RevealOverlayListener extends AnimatorListenerAdapter {
    public final CircularRevealView revealView;
    public final Drawable overlayDrawable;

    public RevealOverlayListener(CircularRevealView circularRevealView, Drawable drawable) {
        super();
        this.revealView = circularRevealView;
        this.overlayDrawable = drawable;
    }

    @Override // android.animation.Animator.AnimatorListener, android.animation.AnimatorListenerAdapter
    public final void onAnimationEnd(Animator animation) {
        // Animator also calls onAnimationEnd after a cancel, so a cancelled animation clears the
        // overlay too.
        this.revealView.setCircularRevealOverlayDrawable(null);
    }

    @Override // android.animation.Animator.AnimatorListener, android.animation.AnimatorListenerAdapter
    public final void onAnimationStart(Animator animation) {
        this.revealView.setCircularRevealOverlayDrawable(this.overlayDrawable);
    }
}
