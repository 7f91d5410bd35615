/*
 * Lays out items in a grid with the given span count but refuses to scroll in either direction, so
 * the RecyclerView using it never scrolls its own content.
 */
package unnamed;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public final class NonScrollingGridLayoutManager extends GridLayoutManager {
    @Override
    public final boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }

    public NonScrollingGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
