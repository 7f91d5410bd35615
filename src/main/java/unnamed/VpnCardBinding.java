/*
 * A binding R8 merged for several cards. The form written here is the employee Wi-Fi account page
 * (fragment_employee_wifi_pwd, built by EmployeeWifiPwdFragment.onCreateView); ssidText and
 * connectButton are that page's network name and connect button under the names
 * CrashRecordHolder reads. Other users (the home VPN card) add their constructor beside this one.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.LoadingButton;

public final class VpnCardBinding implements ViewBinding {
    public final View root;
    public LoadingButton btnConnect;
    public ImageView ivBg;
    public ImageView ivCopyAccount;
    public ImageView ivCopyPassword;
    public ImageView ivPwdMask;
    public AppCompatImageView ivShowPassword;
    public FrameLayout layoutPwd;
    public ToolbarBinding2 titlebar;
    public TextView tvConnCert;
    public TextView tvNeedPwd;
    public TextView tvPasswordLabel;
    public TextView tvReset;
    public TextView tvTips;
    public TextView tvUnableConnectTips;
    public TextView tvWifiAccount;
    public AppCompatTextView tvWifiName;
    public TextView tvWifiPassword;
    public Object ssidText;
    public Object connectButton;

    /** The employee Wi-Fi account page. */
    public VpnCardBinding(ConstraintLayout root, LoadingButton btnConnect, ImageView ivBg, ImageView ivCopyAccount,
            ImageView ivCopyPassword, ImageView ivPwdMask, AppCompatImageView ivShowPassword, FrameLayout layoutPwd,
            ToolbarBinding2 titlebar, TextView tvConnCert, TextView tvNeedPwd, TextView tvPasswordLabel, TextView tvReset,
            TextView tvTips, TextView tvUnableConnectTips, TextView tvWifiAccount, AppCompatTextView tvWifiName,
            TextView tvWifiPassword) {
        this.root = root;
        this.btnConnect = btnConnect;
        this.ivBg = ivBg;
        this.ivCopyAccount = ivCopyAccount;
        this.ivCopyPassword = ivCopyPassword;
        this.ivPwdMask = ivPwdMask;
        this.ivShowPassword = ivShowPassword;
        this.layoutPwd = layoutPwd;
        this.titlebar = titlebar;
        this.tvConnCert = tvConnCert;
        this.tvNeedPwd = tvNeedPwd;
        this.tvPasswordLabel = tvPasswordLabel;
        this.tvReset = tvReset;
        this.tvTips = tvTips;
        this.tvUnableConnectTips = tvUnableConnectTips;
        this.tvWifiAccount = tvWifiAccount;
        this.tvWifiName = tvWifiName;
        this.tvWifiPassword = tvWifiPassword;
        this.ssidText = tvWifiName;
        this.connectButton = btnConnect;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
