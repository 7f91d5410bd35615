/*
 * View binding of the password change page (layout fragment_account_pwd): the old, new and
 * repeated password fields, the rule text, the labels shown for the set-password form and the
 * submit button. AccountPasswordChangeFragment looks the views up itself.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.view.PasswordEditText;

public final class FragmentAccountPwdBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final LoadingButton accountPwdBtnNext;
    public final PasswordEditText newPasswordInput;
    public final PasswordEditText oldPasswordInput;
    public final PasswordEditText repPasswordInput;
    public final ToolbarBinding toolbar;
    public final TextView tvLabel;
    public final TextView tvLoginPasswordTitle1;
    public final TextView tvPwdRule;

    public FragmentAccountPwdBinding(ConstraintLayout rootView, LoadingButton accountPwdBtnNext,
            PasswordEditText newPasswordInput, PasswordEditText oldPasswordInput, PasswordEditText repPasswordInput,
            ToolbarBinding toolbar, TextView tvLabel, TextView tvLoginPasswordTitle1, TextView tvPwdRule) {
        this.rootView = rootView;
        this.accountPwdBtnNext = accountPwdBtnNext;
        this.newPasswordInput = newPasswordInput;
        this.oldPasswordInput = oldPasswordInput;
        this.repPasswordInput = repPasswordInput;
        this.toolbar = toolbar;
        this.tvLabel = tvLabel;
        this.tvLoginPasswordTitle1 = tvLoginPasswordTitle1;
        this.tvPwdRule = tvPwdRule;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
