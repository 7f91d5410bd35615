/*
 * Links a ValueAnimator to a ViewTransformer. On every frame it reads the animated fraction,
 * normally 0 to 1, and passes it to transform with the same fixed pair of views.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class FractionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View fromView;
    public final View toView;
    public final ViewTransformer transformer;

    public FractionUpdateListener(ViewTransformer transformer, View fromView, View toView) {
        this.transformer = transformer;
        this.fromView = fromView;
        this.toView = toView;
    }

    @Override public final void onAnimationUpdate(ValueAnimator animator) {
        float fraction = animator.getAnimatedFraction();
        transformer.transform(fromView, toView, fraction);
    }
}
