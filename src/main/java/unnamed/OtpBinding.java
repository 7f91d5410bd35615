/*
 * View binding shared by two layouts (one class for both, as the callers use it):
 * layout_privacy_checkbox_group (PrivacyCheckboxGroupLayout: three agreement rows, each a
 * checkbox mark and a text) and the one-time-password dialog (OTPVerifyDialogFragment, whose
 * constructor and fields are added by the OTP work).
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class OtpBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public AppCompatImageView cbPrivacy;
    public AppCompatImageView cbPrivacy2;
    public AppCompatImageView cbPrivacy3;
    public LinearLayout layoutCheckbox1;
    public LinearLayout layoutCheckbox2;
    public LinearLayout layoutCheckbox3;
    public TextView tvPrivacy;
    public TextView tvPrivacy2;
    public TextView tvPrivacy3;
    // The one-time-password dialog (dialog_otp_verify).
    public View btnDevide;
    public Button btnNegative;
    public Button btnPositive;
    public EditText etCode;
    public ImageView ivClose;
    public View line1;
    public TextView tvDesp;
    public TextView tvTimer;
    public TextView tvTitle;

    /** The agreement rows of layout_privacy_checkbox_group. */
    public OtpBinding(ConstraintLayout rootView, AppCompatImageView cbPrivacy, AppCompatImageView cbPrivacy2,
            AppCompatImageView cbPrivacy3, LinearLayout layoutCheckbox1, LinearLayout layoutCheckbox2,
            LinearLayout layoutCheckbox3, TextView tvPrivacy, TextView tvPrivacy2, TextView tvPrivacy3) {
        this.rootView = rootView;
        this.cbPrivacy = cbPrivacy;
        this.cbPrivacy2 = cbPrivacy2;
        this.cbPrivacy3 = cbPrivacy3;
        this.layoutCheckbox1 = layoutCheckbox1;
        this.layoutCheckbox2 = layoutCheckbox2;
        this.layoutCheckbox3 = layoutCheckbox3;
        this.tvPrivacy = tvPrivacy;
        this.tvPrivacy2 = tvPrivacy2;
        this.tvPrivacy3 = tvPrivacy3;
    }

    /** The views of dialog_otp_verify (OTPVerifyDialogFragment). */
    public OtpBinding(ConstraintLayout rootView, View btnDevide, Button btnNegative, Button btnPositive, EditText etCode,
            ImageView ivClose, View line1, TextView tvDesp, TextView tvTimer, TextView tvTitle) {
        this.rootView = rootView;
        this.btnDevide = btnDevide;
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
        this.etCode = etCode;
        this.ivClose = ivClose;
        this.line1 = line1;
        this.tvDesp = tvDesp;
        this.tvTimer = tvTimer;
        this.tvTitle = tvTitle;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
