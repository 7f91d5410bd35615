/*
 * Handles clicks for several controls of the MFA login fragment, with kind choosing the action.
 * Kind 0 goes back, 1 shows OTP help, 2 shows help when no code arrived, 3 restarts the resend
 * countdown and 4 submits the typed code. Kind 5 switches to the first MFA type and any other
 * value to the second. Every branch reads fragment state at click time, so changes made after
 * construction are seen.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.NavController;

import com.bytedance.topgo.fragment.LoginMfaFragment;
import com.bytedance.topgo.view.DialogUtils;
import com.volcengine.corplink.R;

import java.util.ArrayList;

public final class MfaClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginMfaFragment fragment;

    public MfaClickListener(final LoginMfaFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View it) {
        switch (this.kind) {
            case 0: {
                // If no NavController is set yet, the click does nothing.
                final NavController mNavController = this.fragment.mNavController;
                if (mNavController != null) {
                    mNavController.popBackStack();
                }
                return;
            }
            case 1: {
                final LoginMfaFragment fragment = this.fragment;
                // Falls back to an empty string when the login setting, its admin or the admin
                // name is missing, so the formatted help text never receives null.
                String name = "";
                if (fragment.getViewModel().loginSetting != null && fragment.getViewModel().loginSetting.admin != null
                        && !TextUtils.isEmpty(fragment.getViewModel().loginSetting.admin.name)) {
                    name = fragment.getViewModel().loginSetting.admin.name;
                }
                final String appName = fragment.getString(com.umeng.umzid.R.string.app_name);
                final String message = fragment.getString(R.string.login_otp_help, new Object[] { appName, name });
                final String buttonText = fragment.getString(R.string.alert_btn);
                // Passes one button label and one handler. The other label slot and the other
                // handler slot are null.
                DialogUtils.showDialog(fragment.getActivity(), message, 2, null, buttonText, null, true, false,
                        new DialogClickHandler(17), null);
                return;
            }
            case 2: {
                final LoginMfaFragment fragment = this.fragment;
                String adminName = "";
                if (fragment.getViewModel().loginSetting != null && fragment.getViewModel().loginSetting.admin != null) {
                    if (!TextUtils.isEmpty(fragment.getViewModel().loginSetting.admin.name)) {
                        adminName = fragment.getViewModel().loginSetting.admin.name;
                    }
                }
                final ArrayList loginTypes = fragment.mLoginTypes;
                // When the login types are missing, empty or lack "init_password", the dialog
                // offers the admin OTP route through MfaDialogListener kind 1. Otherwise it offers
                // initial-password login through kind 0.
                if (loginTypes == null || loginTypes.isEmpty() || !fragment.mLoginTypes.contains("init_password")) {
                    final String message = fragment.getString(R.string.login_code_not_send_help2, new Object[] { adminName });
                    final String positiveText = fragment.getString(R.string.login_type_admin_otp);
                    final String negativeText = fragment.getString(R.string.alert_btn);
                    DialogUtils.showDialog(fragment.getActivity(), message, 2, null, positiveText, negativeText, true, false,
                            new MfaDialogListener(fragment, 1), new DialogClickHandler(16));
                }
                else {
                    final String message = fragment.getString(R.string.login_code_not_send_help, new Object[] { adminName });
                    final String positiveText = fragment.getString(R.string.login_type_init_password);
                    final String negativeText = fragment.getString(R.string.alert_btn);
                    DialogUtils.showDialog(fragment.getActivity(), message, 2, null, positiveText, negativeText, true, false,
                            new MfaDialogListener(fragment, 0), new DialogClickHandler(15));
                }
                return;
            }
            case 3: {
                final LoginMfaFragment fragment = this.fragment;
                final TextView countdownText = fragment.mCountdownText;
                if (countdownText != null) {
                    // Shows the remaining time in seconds: mCountdownMillis 60000 is formatted
                    // from 60. The text turns grey before startCountdown runs, and startCountdown
                    // is called even when the text view is null.
                    countdownText.setText(fragment.getString(R.string.login_mfa_countdown,
                            new Object[] { DensityUtils.formatSeconds(fragment.mCountdownMillis / 1000) }));
                }
                if (countdownText != null) {
                    countdownText.setTextColor(fragment.getResources().getColor(R.color.text_content_gray));
                }
                if (countdownText != null) {
                    countdownText.setTextSize(14.0f);
                }
                fragment.startCountdown();
                return;
            }
            case 4: {
                final LoginMfaFragment fragment = this.fragment;
                final String mfaType = fragment.mMfaType;
                String code;
                String hint;
                // The "otp" type reads the OTP field and uses its hint. Every other type, null
                // included, reads the code field.
                if ("otp".equals(mfaType)) {
                    code = fragment.mBinding.otpInput.getText().toString();
                    hint = fragment.getString(R.string.login_type_otp_hint);
                }
                else {
                    code = fragment.mBinding.codeInput.getText().toString();
                    hint = fragment.getString(R.string.login_mfa_input_hint);
                }
                // An empty entry only shows a toast with the hint for the field that was read.
                // Otherwise the login button starts loading and verifyCode gets the code, the
                // current type and the verify token.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(Toast.LENGTH_SHORT, hint);
                }
                else {
                    fragment.mBinding.loginButton.startLoading();
                    fragment.getViewModel().verifyCode(code, fragment.mMfaType, fragment.mVerifyToken);
                }
                return;
            }
            case 5: {
                final LoginMfaFragment fragment = this.fragment;
                // Kind 5 and the default branch differ only in which stored type they pass to
                // switchMfaType.
                fragment.switchMfaType(fragment.mFirstType);
                return;
            }
            default: {
                final LoginMfaFragment fragment = this.fragment;
                fragment.switchMfaType(fragment.mSecondType);
                return;
            }
        }
    }
}
