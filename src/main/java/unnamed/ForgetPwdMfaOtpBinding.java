/*
 * View binding of the forgotten-password page that checks the one-time password
 * (fragment_login_v2_forget_otp): account type, account, one-time password, next button.
 */
package unnamed;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.ClearIconEditText;
import com.bytedance.topgo.view.CustomSpinner;
import com.bytedance.topgo.view.LoadingButton;

public final class ForgetPwdMfaOtpBinding implements ViewBinding {
    public final View rootView;
    public final CustomSpinner accountTypeSpinner;
    public final ClearIconEditText accountInput;
    public final ClearIconEditText codeInput;
    public final LoadingButton loadingButton;

    public ForgetPwdMfaOtpBinding(View rootView, CustomSpinner accountTypeSpinner, ClearIconEditText accountInput,
            ClearIconEditText codeInput, LoadingButton loadingButton) {
        this.rootView = rootView;
        this.accountTypeSpinner = accountTypeSpinner;
        this.accountInput = accountInput;
        this.codeInput = codeInput;
        this.loadingButton = loadingButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
