/*
 * Binds the title bar layout (layout_titlebar): a RelativeLayout root holding a ConstraintLayout,
 * whose container ConstraintLayout holds the back button, an icon (hidden unless a screen shows it),
 * the title and the right-hand action.
 * bind looks the children up in a fixed order and fails fast with a NullPointerException that
 * names the first child that is missing.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

public final class LayoutTitlebarBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final ConstraintLayout container;
    public final AppCompatImageView ivBack;
    public final TextView title;
    public final TextView moreAction;
    public final AppCompatImageView icon;

    public LayoutTitlebarBinding(RelativeLayout rootView, ConstraintLayout container, AppCompatImageView ivBack,
            TextView title, TextView moreAction, AppCompatImageView icon) {
        this.rootView = rootView;
        this.container = container;
        this.ivBack = ivBack;
        this.title = title;
        this.moreAction = moreAction;
        this.icon = icon;
    }

    public static LayoutTitlebarBinding bind(View view) {
        int id = R.id.toolbar_container;
        ConstraintLayout container = ViewBindings.findChildViewById(view, id);
        if (container != null) {
            id = R.id.toolbar_back_btn;
            AppCompatImageView ivBack = ViewBindings.findChildViewById(view, id);
            if (ivBack != null) {
                id = R.id.toolbar_tv_id;
                TextView title = ViewBindings.findChildViewById(view, id);
                if (title != null) {
                    id = R.id.tv_right;
                    TextView moreAction = ViewBindings.findChildViewById(view, id);
                    if (moreAction != null) {
                        id = R.id.toolbar_icon;
                        AppCompatImageView icon = ViewBindings.findChildViewById(view, id);
                        if (icon != null) {
                            return new LayoutTitlebarBinding((RelativeLayout) view, container, ivBack, title, moreAction, icon);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }
}
