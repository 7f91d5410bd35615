/*
 * Binding of layout/fragment_passkey_rename, built by PasskeyRenameFragment itself: save button,
 * name field and title bar.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The constructor only stores the views it is handed; it inflates nothing and looks up no ids, so
 * the caller must pass views taken from one inflated layout.
 */
public final class PasskeyRenameBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button btnSave;
    public final EditText etRename;
    public final LayoutTitlebarBinding layoutTitlebar;

    public PasskeyRenameBinding(ConstraintLayout rootView, Button btnSave, EditText etRename, LayoutTitlebarBinding layoutTitlebar) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.etRename = etRename;
        this.layoutTitlebar = layoutTitlebar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
