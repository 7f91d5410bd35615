/*
 * Binds layout/fragment_passkey_list (PasskeyListFragment): title bar, add button, the passkey list
 * and the empty view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

public final class FragmentPasskeyListBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final LayoutTitlebarBinding layoutTitlebar;
    public final Button btnAdd;
    public final RecyclerView listPasskey;
    public final View layoutEmpty;

    private FragmentPasskeyListBinding(ConstraintLayout rootView, LayoutTitlebarBinding layoutTitlebar, Button btnAdd,
            RecyclerView listPasskey, View layoutEmpty) {
        this.rootView = rootView;
        this.layoutTitlebar = layoutTitlebar;
        this.btnAdd = btnAdd;
        this.listPasskey = listPasskey;
        this.layoutEmpty = layoutEmpty;
    }

    public static FragmentPasskeyListBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_passkey_list, null, false);
        int id = R.id.layout_titlebar;
        View titlebar = ViewBindings.findChildViewById(view, id);
        if (titlebar != null) {
            id = R.id.btn_add;
            Button btnAdd = ViewBindings.findChildViewById(view, id);
            if (btnAdd != null) {
                id = R.id.list_passkey;
                RecyclerView list = ViewBindings.findChildViewById(view, id);
                if (list != null) {
                    id = R.id.layout_empty;
                    View empty = ViewBindings.findChildViewById(view, id);
                    if (empty != null) {
                        return new FragmentPasskeyListBinding((ConstraintLayout) view, LayoutTitlebarBinding.bind(titlebar), btnAdd, list, empty);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
