/*
 * View binding of the home page (fragment_home). HomeFragment.onCreateView looks the views up
 * itself and hands them to the constructor; layoutGuestCard is the included guest Wi-Fi card's
 * own binding.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.DrawableCenterTextView;
import com.bytedance.topgo.widget.HomeNotifyInfoLayout;
import com.bytedance.topgo.widget.HomeOtpLayout;

public final class HomeBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView ivBg;
    public final ImageView ivHead;
    public final ImageView ivScan;
    public final ConstraintLayout layoutApps;
    public final LoginV2Binding layoutGuestCard;
    public final LinearLayout layoutHome;
    public final HomeNotifyInfoLayout layoutNotifyInfo;
    public final HomeOtpLayout layoutOtp;
    public final ConstraintLayout layoutToolbar;
    public final LinearLayout layoutToolbox;
    public final RecyclerView rvApps;
    public final RecyclerView rvToolbox;
    public final Space spaceTop;
    public final TextView tvEmail;
    public final TextView tvHiredate;
    public final TextView tvShowAllApps;
    public final DrawableCenterTextView tvTips;
    public final TextView tvWelcome;

    public HomeBinding(ConstraintLayout root, ImageView ivBg, ImageView ivHead, ImageView ivScan, ConstraintLayout layoutApps,
            LoginV2Binding layoutGuestCard, LinearLayout layoutHome, HomeNotifyInfoLayout layoutNotifyInfo,
            HomeOtpLayout layoutOtp, ConstraintLayout layoutToolbar, LinearLayout layoutToolbox, RecyclerView rvApps,
            RecyclerView rvToolbox, Space spaceTop, TextView tvEmail, TextView tvHiredate, TextView tvShowAllApps,
            DrawableCenterTextView tvTips, TextView tvWelcome) {
        this.root = root;
        this.ivBg = ivBg;
        this.ivHead = ivHead;
        this.ivScan = ivScan;
        this.layoutApps = layoutApps;
        this.layoutGuestCard = layoutGuestCard;
        this.layoutHome = layoutHome;
        this.layoutNotifyInfo = layoutNotifyInfo;
        this.layoutOtp = layoutOtp;
        this.layoutToolbar = layoutToolbar;
        this.layoutToolbox = layoutToolbox;
        this.rvApps = rvApps;
        this.rvToolbox = rvToolbox;
        this.spaceTop = spaceTop;
        this.tvEmail = tvEmail;
        this.tvHiredate = tvHiredate;
        this.tvShowAllApps = tvShowAllApps;
        this.tvTips = tvTips;
        this.tvWelcome = tvWelcome;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
