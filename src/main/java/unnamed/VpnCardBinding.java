/*
 * A binding R8 merged for several cards. The form written here is the employee Wi-Fi account page
 * (fragment_employee_wifi_pwd, built by EmployeeWifiPwdFragment.onCreateView); ssidText and
 * connectButton are that page's network name and connect button under the names
 * CrashRecordHolder reads. The home VPN card (layout_vpn_card, HomeFragment.onViewCreated) and
 * the home VPN mode sheet (layout_vpn_mode_sheet, bindModeSheet) have their own constructors; the
 * sheet puts its rows and labels in the card's fields (see bindModeSheet), as
 * HomeFragment.updateVpnModeOptions / updateVpnNodeOption read them.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.view.LoadingButton;
import com.bytedance.topgo.view.SwitchButton;
import com.bytedance.topgo.view.spark.SparkView;
import com.volcengine.corplink.R;

/**
 * One class holds three layouts' views, and each constructor fills only its own group of fields;
 * any field of another group stays null, so callers must know which constructor built the instance
 * before reading.
 */
public final class VpnCardBinding implements ViewBinding {
    public final View root;
    /**
     * These Wi-Fi page views are set only by the first public constructor; a card or mode-sheet
     * binding leaves them all null.
     */
    public LoadingButton btnConnect;
    public ImageView ivBg;
    public ImageView ivCopyAccount;
    public ImageView ivCopyPassword;
    public ImageView ivPwdMask;
    public AppCompatImageView ivShowPassword;
    public FrameLayout layoutPwd;
    public LayoutTitlebarBinding titlebar;
    public TextView tvConnCert;
    public TextView tvNeedPwd;
    public TextView tvPasswordLabel;
    public TextView tvReset;
    public TextView tvTips;
    public TextView tvUnableConnectTips;
    public TextView tvWifiAccount;
    public AppCompatTextView tvWifiName;
    public TextView tvWifiPassword;
    /**
     * Typed as Object, so readers cast it. It holds the same view as tvWifiName (and connectButton
     * that of btnConnect), but only on a Wi-Fi page binding.
     */
    public Object ssidText;
    public Object connectButton;
    // The home VPN card (and, by role, the mode sheet: see bindModeSheet).
    public ImageView ivDelayStatus;
    /**
     * These are filled only through the private constructor. On a Wi-Fi page binding they stay
     * null, and on a mode-sheet binding their names do not describe the views they hold.
     */
    public ImageView ivDelayTipsStatus;
    public ImageView ivVpnAuto;
    public ImageView ivVpnNode;
    public View layoutBg;
    public View layoutDelayStatus;
    public View pbLeft;
    public View pbRight;
    public View switchVpn;
    public TextView tvVpnDownload;
    public TextView tvVpnDuration;
    public TextView tvVpnMode;
    public TextView tvVpnNetSetting;
    public TextView tvVpnUpload;
    public View vBgLine;
    public View vChart;
    public View vVpnSet;

    /** The employee Wi-Fi account page. */
    public VpnCardBinding(ConstraintLayout root, LoadingButton btnConnect, ImageView ivBg, ImageView ivCopyAccount,
            ImageView ivCopyPassword, ImageView ivPwdMask, AppCompatImageView ivShowPassword, FrameLayout layoutPwd,
            LayoutTitlebarBinding titlebar, TextView tvConnCert, TextView tvNeedPwd, TextView tvPasswordLabel, TextView tvReset,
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
        // The aliases are copied once here. The fields are public and non-final, so assigning a
        // new tvWifiName or btnConnect later leaves ssidText and connectButton on the old view.
        this.ssidText = tvWifiName;
        this.connectButton = btnConnect;
    }

    /** The home VPN card. */
    public VpnCardBinding(ConstraintLayout root, ImageView ivDelayStatus, ImageView ivDelayTipsStatus, ImageView ivVpnAuto,
            ImageView ivVpnNode, LinearLayout layoutBg, LinearLayout layoutDelayStatus, ProgressBar pbLeft, ProgressBar pbRight,
            SwitchButton switchVpn, TextView tvVpnDownload, TextView tvVpnDuration, TextView tvVpnMode,
            TextView tvVpnNetSetting, TextView tvVpnUpload, View vBgLine, SparkView vChart, ConstraintLayout vVpnSet) {
        // The trailing 0 makes this call resolve to the private View-typed constructor. Without
        // it, the more specific argument types would resolve to this same constructor again.
        this(root, ivDelayStatus, ivDelayTipsStatus, ivVpnAuto, ivVpnNode, layoutBg, layoutDelayStatus, pbLeft, pbRight,
                switchVpn, tvVpnDownload, tvVpnDuration, tvVpnMode, tvVpnNetSetting, tvVpnUpload, vBgLine, vChart, vVpnSet, 0);
    }

    /**
     * Parameters use broad View types so that bindModeSheet can reuse this constructor, since its
     * views have other classes in these slots; it sets no Wi-Fi page field, ssidText or
     * connectButton.
     */
    private VpnCardBinding(View root, ImageView ivDelayStatus, ImageView ivDelayTipsStatus, ImageView ivVpnAuto,
            ImageView ivVpnNode, View layoutBg, View layoutDelayStatus, View pbLeft, View pbRight, View switchVpn,
            TextView tvVpnDownload, TextView tvVpnDuration, TextView tvVpnMode, TextView tvVpnNetSetting,
            TextView tvVpnUpload, View vBgLine, View vChart, View vVpnSet, int unused) {
        this.root = root;
        this.ivDelayStatus = ivDelayStatus;
        this.ivDelayTipsStatus = ivDelayTipsStatus;
        this.ivVpnAuto = ivVpnAuto;
        this.ivVpnNode = ivVpnNode;
        this.layoutBg = layoutBg;
        this.layoutDelayStatus = layoutDelayStatus;
        this.pbLeft = pbLeft;
        this.pbRight = pbRight;
        this.switchVpn = switchVpn;
        this.tvVpnDownload = tvVpnDownload;
        this.tvVpnDuration = tvVpnDuration;
        this.tvVpnMode = tvVpnMode;
        this.tvVpnNetSetting = tvVpnNetSetting;
        this.tvVpnUpload = tvVpnUpload;
        this.vBgLine = vBgLine;
        this.vChart = vChart;
        this.vVpnSet = vVpnSet;
    }

    /**
     * The home VPN mode sheet (layout_vpn_mode_sheet). Its views sit in the card's fields:
     * root = full-tunnel row, ivDelayTipsStatus/tvVpnDuration/tvVpnDownload/ivDelayStatus = its
     * icon/name/description/tick; vVpnSet = split row, ivVpnNode/tvVpnUpload/tvVpnNetSetting/ivVpnAuto
     * = its icon/name/description/tick; switchVpn = proxy row, layoutDelayStatus/vChart/layoutBg =
     * its icon/name/description; vBgLine = node row, pbLeft/pbRight/tvVpnMode = auto icon/node
     * icon/node name.
     */
    public static VpnCardBinding bindModeSheet(View sheet) {
        // Position i here must match argument i in the constructor call below. For example, index
        // 1 (iv_mode_full_check) lands in ivDelayStatus, the full row's tick, and index 11
        // (tv_mode_full) lands in tvVpnDuration, its name.
        int[] ids = {R.id.layout_mode_full, R.id.iv_mode_full_check, R.id.iv_mode_full, R.id.iv_mode_split_check,
                R.id.iv_mode_split, R.id.tv_mode_tgw_desc, R.id.iv_mode_tgw, R.id.iv_node_auto, R.id.iv_node,
                R.id.layout_mode_tgw, R.id.tv_mode_full_desc, R.id.tv_mode_full, R.id.tv_node_name,
                R.id.tv_mode_split_desc, R.id.tv_mode_split, R.id.layout_node, R.id.tv_mode_tgw, R.id.layout_mode_split};
        View[] v = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // findChildViewById searches the children of sheet, not sheet itself. It returns null
            // when sheet is not a ViewGroup, so such a view fails on the first id.
            v[i] = ViewBindings.findChildViewById(sheet, ids[i]);
            if (v[i] == null) {
                // The loop stops at the first missing id, so no half-filled binding is returned,
                // and the message names that resource.
                throw new NullPointerException("Missing required view with ID: " + sheet.getResources().getResourceName(ids[i]));
            }
        }
        // Entries are cast to ImageView or TextView as declared, so a layout giving one of those
        // ids another view class fails here with ClassCastException; index 0, the full-tunnel row,
        // becomes root.
        return new VpnCardBinding(v[0], (ImageView) v[1], (ImageView) v[2], (ImageView) v[3], (ImageView) v[4], v[5], v[6],
                v[7], v[8], v[9], (TextView) v[10], (TextView) v[11], (TextView) v[12], (TextView) v[13], (TextView) v[14],
                v[15], v[16], v[17], 0);
    }

    @Override
    public View getRoot() {
        // For a mode-sheet binding this is the full-tunnel row, not the sheet view passed to
        // bindModeSheet.
        return root;
    }
}
