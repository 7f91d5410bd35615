/*
 * Accessibility action that dismisses a view the way a swipe would. If the behavior allows it, the
 * view is moved one full width sideways and made fully transparent, and true reports the action as
 * handled.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissCommand implements AccessibilityViewCommand {

    public final SwipeDismissBehavior behavior;


    public SwipeDismissCommand(SwipeDismissBehavior swipeDismissBehavior) {
        this.behavior = swipeDismissBehavior;
    }

    @Override // androidx.core.view.accessibility.AccessibilityViewCommand
    public final boolean perform(View view, CommandArguments commandArguments) {
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        if (!swipeDismissBehavior.canSwipeDismissView(view)) {
            return false;
        }
        boolean z = ViewCompat.getLayoutDirection(view) == 1;
        int i = swipeDismissBehavior.swipeDirection;
        // Layout direction 1 is right-to-left. Swipe direction 0 under RTL, or 1 under LTR, moves
        // the view left; any other combination moves it right. For example, width 200, LTR and
        // direction 0 give +200.
        ViewCompat.offsetLeftAndRight(view, (i == 0 && z) || (i == 1 && !z) ? -view.getWidth() : view.getWidth());
        view.setAlpha(0.0f);
        SwipeDismissBehavior.OnDismissListener onDismissListener = swipeDismissBehavior.listener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(view);
        }
        return true;
    }
}
