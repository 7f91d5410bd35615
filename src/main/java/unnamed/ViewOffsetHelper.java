/*
 * Moves a view so its top sits targetTop pixels from layoutTop and its left goes back to
 * layoutLeft.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewOffsetHelper {
    public int layoutLeft;
    public int layoutTop;
    public int targetTop;
    public final View view;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        View view = this.view;
        // The offset calls are relative, so the shift already applied is subtracted: layoutTop 10,
        // current top 15 and targetTop 8 move the view by 8 − 5 = 3.
        ViewCompat.offsetTopAndBottom(view, this.targetTop - (view.getTop() - this.layoutTop));
        ViewCompat.offsetLeftAndRight(view, 0 - (view.getLeft() - this.layoutLeft));
    }

    public final boolean setTopOffset(int offset) {
        // A repeated value leaves the view alone and reports false.
        if (this.targetTop == offset) {
            return false;
        }
        this.targetTop = offset;
        applyOffsets();
        return true;
    }
}
