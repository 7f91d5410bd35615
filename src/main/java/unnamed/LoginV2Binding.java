/*
 * View binding of the sign-in second-factor page (fragment_login_mfa): the tip saying where the
 * code went, the code field, the one-time-password field and the verify button. The home page's
 * guest Wi-Fi card (layout_home_guest_card) uses the same class with its own constructor;
 * guestWifiNameText is its network name.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.LoadingButton;

public final class LoginV2Binding implements ViewBinding {
    public final View rootView;
    public TextView tvMfaTip;
    public EditText codeInput;
    public EditText otpInput;
    public LoadingButton loginButton;
    // The home guest Wi-Fi card (layout_home_guest_card), built by HomeFragment.onCreateView.
    public TextView btnGuestWifiApply;
    public ImageView ivCopyPassword;
    public ImageView ivGuestWifiTips;
    public ConstraintLayout layoutGuestWifiPwd;
    public Space spaceBottom;
    public TextView tvExpire;
    public AppCompatTextView tvGuestWifiAccount;
    public AppCompatTextView tvGuestWifiPwd;
    public TextView tvShow;
    public TextView tvStatus;
    public AppCompatTextView tvWifiName;
    public View vLine;
    /** The card's network name, as GuestWifiClickListener reads it (= tvWifiName). */
    public AppCompatTextView guestWifiNameText;

    public LoginV2Binding(View rootView, TextView tvMfaTip, EditText codeInput, EditText otpInput, LoadingButton loginButton) {
        this.rootView = rootView;
        this.tvMfaTip = tvMfaTip;
        this.codeInput = codeInput;
        this.otpInput = otpInput;
        this.loginButton = loginButton;
    }

    /** The home guest Wi-Fi card. */
    public LoginV2Binding(ConstraintLayout rootView, TextView btnGuestWifiApply, ImageView ivCopyPassword,
            ImageView ivGuestWifiTips, ConstraintLayout layoutGuestWifiPwd, Space spaceBottom, TextView tvExpire,
            AppCompatTextView tvGuestWifiAccount, AppCompatTextView tvGuestWifiPwd, TextView tvShow, TextView tvStatus,
            AppCompatTextView tvWifiName, View vLine) {
        this.rootView = rootView;
        this.btnGuestWifiApply = btnGuestWifiApply;
        this.ivCopyPassword = ivCopyPassword;
        this.ivGuestWifiTips = ivGuestWifiTips;
        this.layoutGuestWifiPwd = layoutGuestWifiPwd;
        this.spaceBottom = spaceBottom;
        this.tvExpire = tvExpire;
        this.tvGuestWifiAccount = tvGuestWifiAccount;
        this.tvGuestWifiPwd = tvGuestWifiPwd;
        this.tvShow = tvShow;
        this.tvStatus = tvStatus;
        this.tvWifiName = tvWifiName;
        this.vLine = vLine;
        this.guestWifiNameText = tvWifiName;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
