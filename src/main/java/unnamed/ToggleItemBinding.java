/*
 * Binding of a row with a show/hide toggle icon (layout/item_toggle.xml): SwitchClickListener 10
 * flips a shared flag on each click and mirrors it in the icon's activated state.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

/**
 * Holds the row's root view and its toggle icon. bind is the only way to create one, so toggleIcon
 * is never null.
 */
public final class ToggleItemBinding implements ViewBinding {
    public final View rootView;
    public final ImageView toggleIcon;

    private ToggleItemBinding(View rootView, ImageView toggleIcon) {
        this.rootView = rootView;
        this.toggleIcon = toggleIcon;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ToggleItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // The row is inflated unattached and added to parent by hand only when attach is true; in
        // that case parent must be non-null.
        View root = inflater.inflate(R.layout.item_toggle, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ToggleItemBinding bind(View view) {
        // The root is kept as a plain View, so no particular root type is required. A missing
        // iv_toggle fails at once with its resource name.
        ImageView icon = ViewBindings.findChildViewById(view, R.id.iv_toggle);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(R.id.iv_toggle));
        }
        return new ToggleItemBinding(view, icon);
    }
}
