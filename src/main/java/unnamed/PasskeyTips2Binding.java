/*
 * Binding of layout/fragment_passkey_tips2, built by PasskeyRegisterTips2Fragment itself: the
 * passkey field and the title bar.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Every field is public, final and set once in the constructor; nothing is checked, so a null view
 * passed in stays null here.
 */
public final class PasskeyTips2Binding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final EditText etPasskey;
    public final LayoutTitlebarBinding layoutTitlebar;

    public PasskeyTips2Binding(ConstraintLayout rootView, EditText etPasskey, LayoutTitlebarBinding layoutTitlebar) {
        this.rootView = rootView;
        this.etPasskey = etPasskey;
        this.layoutTitlebar = layoutTitlebar;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
