/*
 * View binding of the wired network screen (layout activity_wired_lan): title bar, account and
 * password rows with their copy, mask and show/hide views, the reset link, the copy-both button and
 * the watermark.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.volcengine.corplink.R;

public final class ActivityWiredLanBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final LayoutTitlebarBinding layoutTitlebar;
    public final TextView tvWifiAccount;
    public final ImageView ivCopyAccount;
    public final TextView tvWifiPassword;
    public final ImageView ivPwdMask;
    public final ImageView ivShowPassword;
    public final ImageView ivCopyPassword;
    public final TextView tvReset;
    public final Button btnMode1;
    public final ImageView ivWatermark;

    private ActivityWiredLanBinding(ConstraintLayout root, LayoutTitlebarBinding layoutTitlebar, TextView tvWifiAccount,
            ImageView ivCopyAccount, TextView tvWifiPassword, ImageView ivPwdMask, ImageView ivShowPassword,
            ImageView ivCopyPassword, TextView tvReset, Button btnMode1, ImageView ivWatermark) {
        this.root = root;
        this.layoutTitlebar = layoutTitlebar;
        this.tvWifiAccount = tvWifiAccount;
        this.ivCopyAccount = ivCopyAccount;
        this.tvWifiPassword = tvWifiPassword;
        this.ivPwdMask = ivPwdMask;
        this.ivShowPassword = ivShowPassword;
        this.ivCopyPassword = ivCopyPassword;
        this.tvReset = tvReset;
        this.btnMode1 = btnMode1;
        this.ivWatermark = ivWatermark;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The parent is null and attachToRoot is false, so the root's layout_ attributes are not
     * applied until the caller attaches getRoot(), for example with setContentView.
     */
    public static ActivityWiredLanBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_wired_lan, null, false));
    }

    public static ActivityWiredLanBinding bind(View view) {
        // Order matters: the constructor call below reads found by index in this same order, so
        // index 0 is the title bar include and index 8 the button; a new view needs its id here
        // and its cast there at the same position.
        int[] ids = {R.id.layout_titlebar, R.id.tv_wifi_account, R.id.iv_copy_account, R.id.tv_wifi_password,
                R.id.iv_pwd_mask, R.id.iv_show_password, R.id.iv_copy_password, R.id.tv_reset, R.id.btn_mode1,
                R.id.iv_watermark};
        View[] found = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            found[i] = ViewBindings.findChildViewById(view, ids[i]);
            // The first id with no matching descendant stops binding with a NullPointerException
            // naming that resource, so a layout missing any of the ten views fails here rather
            // than at first use.
            if (found[i] == null) {
                throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(ids[i]));
            }
        }
        // The root is cast without any lookup, and found[0] is bound again through
        // LayoutTitlebarBinding; a view whose class differs from its cast throws
        // ClassCastException here.
        return new ActivityWiredLanBinding((ConstraintLayout) view, LayoutTitlebarBinding.bind(found[0]), (TextView) found[1],
                (ImageView) found[2], (TextView) found[3], (ImageView) found[4], (ImageView) found[5],
                (ImageView) found[6], (TextView) found[7], (Button) found[8], (ImageView) found[9]);
    }
}
