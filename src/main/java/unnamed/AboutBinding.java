/*
 * AboutActivity's views (layout activity_about), bound by AboutActivity.onCreate: the app icon,
 * the row list and the app name with version.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class AboutBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ImageView ivAppIcon;
    public final RecyclerView list;
    public final TextView tvApp;

    public AboutBinding(ConstraintLayout rootView, ImageView ivAppIcon, RecyclerView list, TextView tvApp) {
        this.rootView = rootView;
        this.ivAppIcon = ivAppIcon;
        this.list = list;
        this.tvApp = tvApp;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
