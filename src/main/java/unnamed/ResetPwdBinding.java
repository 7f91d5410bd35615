/*
 * View binding of the set-password page (fragment_login_password_set). kind is 1 for that page;
 * loadingButton is its next button under the name the result handler uses.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.view.PasswordEditText;

/**
 * Holds the page's views as final fields, set once by the constructor; getRoot returns the
 * ConstraintLayout the other views sit in, and the result handler drives the same button through
 * loadingButton that the page knows as nextButton.
 */
public final class ResetPwdBinding implements ViewBinding {
    public final int kind;
    public final ConstraintLayout root;
    public final PasswordEditText passwordInput;
    public final LoadingButton nextButton;
    public final LoadingButton loadingButton;
    public final PasswordEditText repeatPasswordInput;
    public final LayoutTitlebarBinding toolbar;
    public final TextView tvJump;
    public final TextView tvLoginMsg;
    public final TextView tvLoginWelcome;
    public final TextView tvPwdRule;
    public final TextView tvTips;

    /**
     * Arguments arrive in layout order with kind last; none is checked for null, so a missing view
     * only shows up when its field is used.
     */
    public ResetPwdBinding(ConstraintLayout root, PasswordEditText passwordInput, LoadingButton nextButton,
            PasswordEditText repeatPasswordInput, LayoutTitlebarBinding toolbar, TextView tvJump, TextView tvLoginMsg,
            TextView tvLoginWelcome, TextView tvPwdRule, TextView tvTips, int kind) {
        this.kind = kind;
        this.root = root;
        this.passwordInput = passwordInput;
        this.nextButton = nextButton;
        // Same object as nextButton, so starting or stopping loading through either field changes
        // the one button on screen.
        this.loadingButton = nextButton;
        this.repeatPasswordInput = repeatPasswordInput;
        this.toolbar = toolbar;
        this.tvJump = tvJump;
        this.tvLoginMsg = tvLoginMsg;
        this.tvLoginWelcome = tvLoginWelcome;
        this.tvPwdRule = tvPwdRule;
        this.tvTips = tvTips;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
