/*
 * One group card of the "all apps" page (layout item_app_group), bound by HomeAppGroupAdapter.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class ItemAppGroupBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final RecyclerView rvList;
    public final TextView tvGroupTitle;
    public final TextView tvShowAllApps;

    public ItemAppGroupBinding(ConstraintLayout rootView, RecyclerView rvList, TextView tvGroupTitle, TextView tvShowAllApps) {
        this.rootView = rootView;
        this.rvList = rvList;
        this.tvGroupTitle = tvGroupTitle;
        this.tvShowAllApps = tvShowAllApps;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
