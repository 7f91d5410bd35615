/*
 * Moves a pair of views by an animated fraction (FractionUpdateListener).
 */
package unnamed;

import android.view.View;

public interface ViewTransformer {
    void transform(View fromView, View toView, float fraction);
}
