/*
 * Animation callback tied to one progress indicator that runs the indicator's end-of-animation
 * steps.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.google.android.material.progressindicator.BaseProgressIndicator;

/** Switches the indicator back to determinate drawing when the indeterminate animation ends. */
public final class IndeterminateAnimationCallback extends Animatable2Compat.AnimationCallback {

  public final BaseProgressIndicator indicator;

  public IndeterminateAnimationCallback(BaseProgressIndicator indicator) {
    this.indicator = indicator;
  }

  @Override
  public final void onAnimationEnd(Drawable drawable) {
    // Indeterminate mode is turned off first. b is then called with 0, and then with the
    // indicator's own b field, in that order.
    indicator.setIndeterminate(false);
    indicator.b(0);
    indicator.b(indicator.b);
  }
}
