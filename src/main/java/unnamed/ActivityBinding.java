/*
 * View binding of the quick sign-in page of the second sign-in version (fragment_login_v2_third:
 * the provider's icon, title, description and next button; kind 10). The monitor task reads other
 * fields of the same class; that work adds them.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.LoadingButton;

public final class ActivityBinding implements ViewBinding {
    public final int kind;
    public final ConstraintLayout rootView;
    public ImageView icon;
    public LoadingButton nextButton;
    public TextView descView;
    public TextView titleView;

    public ActivityBinding(ConstraintLayout rootView, ImageView icon, LoadingButton nextButton, TextView descView,
            TextView titleView, int kind) {
        this.kind = kind;
        this.rootView = rootView;
        this.icon = icon;
        this.nextButton = nextButton;
        this.descView = descView;
        this.titleView = titleView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
