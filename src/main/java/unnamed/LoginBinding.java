/*
 * View binding of the company-account password page of the second sign-in version
 * (fragment_login_v2_feilian_pwd).
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.ClearIconEditText;
import com.bytedance.topgo.view.CustomSpinner;
import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.view.PasswordEditText;

/**
 * Like the bottom sheet binding, this one has no bind method. Its constructor receives views that
 * were already found, and its root is typed only as View.
 */
public final class LoginBinding implements ViewBinding {
    public final View rootView;
    public final CustomSpinner accountTypeSpinner;
    public final ClearIconEditText accountInput;
    public final PasswordEditText passwordInput;
    public final LoadingButton loginButton;
    public final TextView forgetPassword;

    /**
     * All five views and the root are stored exactly as given, with no null checks, so a null
     * argument only fails when its field is used.
     */
    public LoginBinding(View rootView, CustomSpinner accountTypeSpinner, ClearIconEditText accountInput,
            PasswordEditText passwordInput, LoadingButton loginButton, TextView forgetPassword) {
        this.rootView = rootView;
        this.accountTypeSpinner = accountTypeSpinner;
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.loginButton = loginButton;
        this.forgetPassword = forgetPassword;
    }

    /**
     * Returns the root view this binding was built with, not a view it looked up itself.
     */
    @Override
    public View getRoot() {
        return rootView;
    }
}
