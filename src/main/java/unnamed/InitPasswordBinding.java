/*
 * View binding of the initial-password page (fragment_login_initpassword).
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.view.PasswordEditText;

public final class InitPasswordBinding implements ViewBinding {
    public final LinearLayout root;
    public final PasswordEditText etPassword;
    public final LoadingButton loginBtnNext;
    public final LayoutTitlebarBinding toolbar;
    public final TextView tvAuth1;
    public final TextView tvAuth2;
    public final TextView tvHelp;
    public final TextView tvLoginPasswordTitle;

    public InitPasswordBinding(LinearLayout root, PasswordEditText etPassword, LoadingButton loginBtnNext, LayoutTitlebarBinding toolbar,
            TextView tvAuth1, TextView tvAuth2, TextView tvHelp, TextView tvLoginPasswordTitle) {
        this.root = root;
        this.etPassword = etPassword;
        this.loginBtnNext = loginBtnNext;
        this.toolbar = toolbar;
        this.tvAuth1 = tvAuth1;
        this.tvAuth2 = tvAuth2;
        this.tvHelp = tvHelp;
        this.tvLoginPasswordTitle = tvLoginPasswordTitle;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
