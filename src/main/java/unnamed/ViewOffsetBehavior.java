/*
 * A CoordinatorLayout behavior that lays the child out through b, then keeps one px1 helper bound
 * to that child. After every layout it stores the child's top and left into the helper's b and c
 * fields and calls its a(). A nonzero value left in this class's b field is passed once to the
 * helper's b() and then reset to 0.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ViewOffsetBehavior extends CoordinatorLayout.Behavior {
    public px1 a;
    public int b;

    public ViewOffsetBehavior() {
        this.b = 0;
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.b = 0;
    }

    /**
     * Gives the helper's d field, or 0 before the first layout has created a helper.
     */
    public final int a() {
        px1 helper = this.a;
        int offset;
        if (helper != null) {
            offset = helper.d;
        } else {
            offset = 0;
        }

        return offset;
    }

    public void b(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        this.b(parent, child, layoutDirection);
        // The helper is created on the first layout and kept afterwards, so it stays bound to the
        // first child laid out.
        if (this.a == null) {
            this.a = new px1(child);
        }

        px1 helper = this.a;
        View view = helper.a;
        helper.b = view.getTop();
        helper.c = view.getLeft();
        this.a.a();
        int pending = this.b;
        if (pending != 0) {
            this.a.b(pending);
            this.b = 0;
        }

        return true;
    }
}
