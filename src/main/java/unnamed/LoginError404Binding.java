/*
 * View binding of the "sign-in page not found" screen (activity_login_error_404): its root and
 * retry button.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LoginError404Binding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button btnRetry;

    public LoginError404Binding(ConstraintLayout rootView, Button btnRetry) {
        this.rootView = rootView;
        this.btnRetry = btnRetry;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
