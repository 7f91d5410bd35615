/*
 * The "all apps" page's views (layout fragment_app_list), bound by HomeAppListFragment: the title
 * bar and the grouped app list. kind is the R8-merged binding's tag and is not read.
 */
package unnamed;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class FragmentAppListBinding implements ViewBinding {
    public final int kind;
    public final ConstraintLayout rootView;
    public final LayoutTitlebarBinding layoutTitlebar;
    public final RecyclerView rvApps;

    public FragmentAppListBinding(int kind, ConstraintLayout rootView, LayoutTitlebarBinding layoutTitlebar, RecyclerView rvApps) {
        this.kind = kind;
        this.rootView = rootView;
        this.layoutTitlebar = layoutTitlebar;
        this.rvApps = rvApps;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
