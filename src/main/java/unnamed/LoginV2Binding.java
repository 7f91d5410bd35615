/*
 * View binding of the sign-in second-factor page (fragment_login_mfa): the tip saying where the
 * code went, the code field, the one-time-password field and the verify button. The home page's
 * guest Wi-Fi card uses the same class for its network name (guestWifiNameText, added by that
 * work).
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.LoadingButton;

public final class LoginV2Binding implements ViewBinding {
    public final View rootView;
    public TextView tvMfaTip;
    public EditText codeInput;
    public EditText otpInput;
    public LoadingButton loginButton;

    public LoginV2Binding(View rootView, TextView tvMfaTip, EditText codeInput, EditText otpInput, LoadingButton loginButton) {
        this.rootView = rootView;
        this.tvMfaTip = tvMfaTip;
        this.codeInput = codeInput;
        this.otpInput = otpInput;
        this.loginButton = loginButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
