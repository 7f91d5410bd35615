/*
 * Routes a long press by kind: 0 and 1 call static handlers on AboutActivity for the target, and
 * any other kind delegates to a DragStartHelper target. target must match kind or the cast fails;
 * the returned boolean tells Android whether the long press was consumed.
 */
package unnamed;

import android.view.View;

import androidx.core.view.DragStartHelper;

import com.bytedance.topgo.activity.AboutActivity;

public final class LongClickAdapter implements android.view.View.OnLongClickListener {
    public final int kind;
    public final Object target;

    public LongClickAdapter(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                return AboutActivity.forwardDebugPasswordClick((AboutActivity) this.target, view);
            case 1:
                return AboutActivity.forwardShowDebugInfo((AboutActivity) this.target, view);
            default:
                return ((DragStartHelper) this.target).onLongClick(view);
        }
    }

}
