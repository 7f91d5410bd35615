/*
 * The search row heading the "all apps" page (layout item_search_title), bound by
 * HomeAppGroupAdapter.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ItemSearchTitleBinding implements ViewBinding {
    public final FrameLayout rootView;

    public ItemSearchTitleBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
