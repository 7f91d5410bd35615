/*
 * View binding shared by two layouts, chosen by constructor, with variant recording which one was
 * used. Variant 0 stores InfoLayout views in closeButton, bannerLayout and divider, and a
 * LayoutTitlebarBinding in descriptionText. Variant 1 stores an ImageView close button, a
 * HomeBannerLayout, and TextViews for divider and description. This is why those fields are typed
 * View or Object, and why callers must cast for the variant they expect. Both variants set every
 * field once, and getRoot returns the same root layout for each.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.InfoLayout;
import com.bytedance.topgo.widget.HomeBannerLayout;

public final class TipsViewBinding implements ViewBinding {
    public final int variant;
    public final ConstraintLayout rootLayout;
    public final ImageView leadingIcon;
    public final ImageView statusIcon;
    public final View closeButton;
    public final ConstraintLayout bannerLayout;
    public final ConstraintLayout secondaryLayout;
    public final ConstraintLayout tipsContainer;
    public final TextView titleText;
    public final TextView subtitleText;
    public final View divider;
    /**
     * Holds a LayoutTitlebarBinding for variant 0 and a TextView for variant 1, so a cast to TextView
     * only succeeds for variant 1.
     */
    public final Object descriptionText;

    public TipsViewBinding(ConstraintLayout constraintLayout, InfoLayout infoLayout, InfoLayout infoLayout2, InfoLayout infoLayout3,
                           ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3, ImageView imageView, ImageView imageView2,
                           LayoutTitlebarBinding toolbarBinding, TextView textView, TextView textView2) {
        variant = 0;
        rootLayout = constraintLayout;
        closeButton = infoLayout;
        bannerLayout = infoLayout2;
        divider = infoLayout3;
        secondaryLayout = constraintLayout2;
        tipsContainer = constraintLayout3;
        leadingIcon = imageView;
        statusIcon = imageView2;
        descriptionText = toolbarBinding;
        titleText = textView;
        subtitleText = textView2;
    }

    @Override
    public View getRoot() {
        switch (variant) {
            case 0:
                return rootLayout;
            default:
                return rootLayout;
        }
    }

    public TipsViewBinding(ConstraintLayout constraintLayout, ImageView imageView, ImageView imageView2, ImageView imageView3,
                           HomeBannerLayout homeBannerLayout, ConstraintLayout constraintLayout2, ConstraintLayout constraintLayout3,
                           TextView textView, TextView textView2, TextView textView3, TextView textView4) {
        variant = 1;
        rootLayout = constraintLayout;
        leadingIcon = imageView;
        statusIcon = imageView2;
        closeButton = imageView3;
        bannerLayout = homeBannerLayout;
        secondaryLayout = constraintLayout2;
        tipsContainer = constraintLayout3;
        titleText = textView;
        subtitleText = textView2;
        divider = textView3;
        descriptionText = textView4;
    }

    // Role names of the home notice strip (variant 1, layout_home_notify_info) as its Kotlin
    // callers read them.
    public ImageView getIvStatus() { return leadingIcon; }
    public ImageView getIvVpnEvent() { return statusIcon; }
    public ImageView getIvVpnEventClose() { return (ImageView) closeButton; }
    public HomeBannerLayout getLayoutBanner() { return (HomeBannerLayout) bannerLayout; }
    public ConstraintLayout getLayoutNotify() { return secondaryLayout; }
    public ConstraintLayout getLayoutVpnEvent() { return tipsContainer; }
    public TextView getTvContent() { return titleText; }
    public TextView getTvDesc() { return subtitleText; }
    public TextView getTvPerform() { return (TextView) divider; }
    public TextView getTvVpnEventDesc() { return (TextView) descriptionText; }
}
