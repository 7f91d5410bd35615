/*
 * Views of the password field layout (layout_password_edit_text): the text field, its clear and
 * show/hide buttons and the error line under it.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class PasswordEditTextBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final EditText inputView;
    public final ImageView clearView;
    public final ImageView eyeView;
    public final TextView errorView;

    public PasswordEditTextBinding(LinearLayout rootView, EditText inputView, ImageView clearView, ImageView eyeView,
            TextView errorView) {
        this.rootView = rootView;
        this.inputView = inputView;
        this.clearView = clearView;
        this.eyeView = eyeView;
        this.errorView = errorView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
