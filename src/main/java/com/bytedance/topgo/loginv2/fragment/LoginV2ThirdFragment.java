/*
 * Shows one third-party quick-login screen: the login method arrives as a serialized
 * LoginAuthOrder in the fragment arguments, and the screen shows an icon, a title, a description
 * and a next button. onCreate reads the order. onCreateView inflates the layout and builds the
 * ActivityBinding that every later step reads. onViewCreated then fills the views from the order.
 * An icon and title supplied in the order's auth info take priority; otherwise both are chosen
 * from the order's auth key, with a placeholder icon and a generic label for keys not listed.
 */
package com.bytedance.topgo.loginv2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.bean.LoginAuthOrder;
import com.bytedance.topgo.bean.ThirdPartyLoginInfoBean;
import com.bytedance.topgo.view.LoadingButton;
import com.volcengine.corplink.R;

import unnamed.ActivityBinding;
import unnamed.BaseFragment;
import unnamed.ClickHandler3;
import unnamed.ImageLoader;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LogUtils;
import unnamed.SdkUtils;

public final class LoginV2ThirdFragment extends BaseFragment {
    /**
     * Set in onCreate from the "third_login_platform" argument. It stays null when there are no
     * arguments or no such entry, and then onViewCreated leaves the icon and title as the layout
     * defines them.
     */
    public LoginAuthOrder authOrder;
    /**
     * Created in onCreateView and read throughout onViewCreated. Every read checks for null and
     * throws the uninitialized-property exception naming mBinding, so it must be assigned before
     * any view work.
     */
    public ActivityBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was created without a Bundle, so the order
        // is only read when one exists.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A value of some other type stored under this key would fail the cast with a
            // ClassCastException.
            this.authOrder = (LoginAuthOrder) arguments.getSerializable("third_login_platform");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The layout is inflated through the activity's LayoutInflater with no parent, so the
        // inflater and container parameters only serve the null check above.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_v2_third, (ViewGroup) null, false);
        // id always holds the id of the view being looked up, so a failed lookup makes the
        // exception below name exactly that view. For example, a layout without the next button
        // leaves id at login_btn_next.
        int id = R.id.iv_third_login;
        ImageView thirdLoginIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_third_login);
        if (thirdLoginIcon != null) {
            id = R.id.layout_third_login_bg;
            FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.layout_third_login_bg);
            if (frameLayout != null) {
                id = R.id.login_btn_next;
                LoadingButton loadingButton = (LoadingButton) ViewBindings.findChildViewById(view, R.id.login_btn_next);
                if (loadingButton != null) {
                    id = R.id.tv_quick_login_desc;
                    TextView quickLoginDesc = (TextView) ViewBindings.findChildViewById(view, R.id.tv_quick_login_desc);
                    if (quickLoginDesc != null) {
                        id = R.id.tv_quick_login_title;
                        TextView quickLoginTitle = (TextView) ViewBindings.findChildViewById(view, R.id.tv_quick_login_title);
                        if (quickLoginTitle != null) {
                            // The binding wraps the root and the four views that onViewCreated
                            // reads, and it is stored only after every required lookup has
                            // succeeded.
                            this.binding = new ActivityBinding((ConstraintLayout) view, thirdLoginIcon, loadingButton, quickLoginDesc, quickLoginTitle, 10);
                            ConstraintLayout root = (ConstraintLayout) view;
                            Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
                            return root;
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. getResourceName turns the kept id into
        // a readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    /**
     * Runs after onCreateView has returned the root, so binding is normally set here. The repeated
     * null checks still give a clear error if it is not.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // The description below is formatted with the app name as its only argument, whatever
        // order is present.
        ActivityBinding activityBinding = this.binding;
        if (activityBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
        ((TextView) activityBinding.descView).setText(getString(R.string.login_v2_quick_login_desc, new Object[]{getString(com.umeng.umzid.R.string.app_name)}));
        // With no order, the icon and title keep their layout defaults and only the button
        // listener is installed below.
        LoginAuthOrder loginAuthOrder = this.authOrder;
        if (loginAuthOrder != null) {
            ThirdPartyLoginInfoBean authInfo = loginAuthOrder.getAuthInfo();
            String iconUrl;
            // An icon URL from the auth info wins. When the auth info or its icon is null, the
            // icon is picked from the auth key instead. An empty icon string is not null and still
            // goes to the image loader.
            if (authInfo == null || (iconUrl = authInfo.getIcon()) == null) {
                // Each comparison calls equals on the literal, so a null auth key matches nothing
                // and ends in the placeholder branch at the bottom.
                String auth = loginAuthOrder.getAuth();
                if ("lark".equals(auth)) {
                    int iconRes = R.drawable.ic_login_v2_quic_feishu;
                    // Every branch applies the same rule: a drawable id of 0 falls back to the
                    // placeholder, and any other id is shown directly.
                    if (iconRes == 0) {
                        ActivityBinding activityBinding3 = this.binding;
                        if (activityBinding3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding3.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                    } else {
                        ActivityBinding activityBinding4 = this.binding;
                        if (activityBinding4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding4.icon).setImageResource(iconRes);
                    }
                } else if ("weixin".equals(auth)) {
                    int iconRes = R.drawable.ic_login_v2_quic_weixin;
                    if (iconRes == 0) {
                        ActivityBinding activityBinding5 = this.binding;
                        if (activityBinding5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding5.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                    } else {
                        ActivityBinding activityBinding6 = this.binding;
                        if (activityBinding6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding6.icon).setImageResource(iconRes);
                    }
                } else if ("dingtalk".equals(auth)) {
                    int iconRes = R.drawable.ic_login_v2_quic_dingtalk;
                    if (iconRes == 0) {
                        ActivityBinding activityBinding7 = this.binding;
                        if (activityBinding7 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding7.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                    } else {
                        ActivityBinding activityBinding8 = this.binding;
                        if (activityBinding8 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding8.icon).setImageResource(iconRes);
                    }
                } else if ("aad".equals(auth)) {
                    int iconRes = R.drawable.ic_login_v2_quic_aad;
                    if (iconRes == 0) {
                        ActivityBinding activityBinding9 = this.binding;
                        if (activityBinding9 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding9.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                    } else {
                        ActivityBinding activityBinding10 = this.binding;
                        if (activityBinding10 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding10.icon).setImageResource(iconRes);
                    }
                } else if ("authing".equals(auth)) {
                    int iconRes = R.drawable.ic_login_v2_quic_authing;
                    if (iconRes == 0) {
                        ActivityBinding activityBinding11 = this.binding;
                        if (activityBinding11 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding11.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                    } else {
                        ActivityBinding activityBinding12 = this.binding;
                        if (activityBinding12 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding12.icon).setImageResource(iconRes);
                    }
                } else if ("larksuite".equals(auth)) {
                    // This key reuses the same drawable as the first branch, so both keys show the
                    // same icon.
                    int iconRes = R.drawable.ic_login_v2_quic_feishu;
                    if (iconRes == 0) {
                        ActivityBinding activityBinding13 = this.binding;
                        if (activityBinding13 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding13.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                    } else {
                        ActivityBinding activityBinding14 = this.binding;
                        if (activityBinding14 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding14.icon).setImageResource(iconRes);
                    }
                } else if ("okta".equals(auth)) {
                    int iconRes = R.drawable.ic_auth_okta;
                    if (iconRes == 0) {
                        ActivityBinding activityBinding15 = this.binding;
                        if (activityBinding15 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding15.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                    } else {
                        ActivityBinding activityBinding16 = this.binding;
                        if (activityBinding16 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding16.icon).setImageResource(iconRes);
                    }
                } else if ("radius".equals(auth)) {
                    int iconRes = R.drawable.ic_auth_radius;
                    if (iconRes == 0) {
                        ActivityBinding activityBinding17 = this.binding;
                        if (activityBinding17 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding17.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                    } else {
                        ActivityBinding activityBinding18 = this.binding;
                        if (activityBinding18 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding18.icon).setImageResource(iconRes);
                    }
                } else if ("passkey".equals(auth)) {
                    int iconRes = R.drawable.ic_auth_passkey;
                    if (iconRes == 0) {
                        ActivityBinding activityBinding19 = this.binding;
                        if (activityBinding19 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding19.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                    } else {
                        ActivityBinding activityBinding20 = this.binding;
                        if (activityBinding20 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding20.icon).setImageResource(iconRes);
                    }
                } else if ("mobile_auth".equals(auth)) {
                    // This key gets its own icon here but has no entry in the title table below,
                    // so its title falls back to the generic label.
                    int iconRes = R.drawable.ic_auth_scan_pc;
                    if (iconRes == 0) {
                        ActivityBinding activityBinding21 = this.binding;
                        if (activityBinding21 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding21.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                    } else {
                        ActivityBinding activityBinding22 = this.binding;
                        if (activityBinding22 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                        ((ImageView) activityBinding22.icon).setImageResource(iconRes);
                    }
                } else {
                    // Any key not listed above, including null, shows the placeholder drawable.
                    ActivityBinding placeholderBinding = this.binding;
                    if (placeholderBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    ((ImageView) placeholderBinding.icon).setImageResource(R.drawable.ic_avatar_placeholder);
                }
            } else {
                ActivityBinding iconBinding = this.binding;
                if (iconBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                // ImageLoader is bound to this fragment and is given the placeholder drawable
                // along with the URL.
                ImageLoader.with(this).loadImage((ImageView) iconBinding.icon, R.drawable.ic_avatar_placeholder, iconUrl);
            }
            // The title follows the same priority as the icon: the auth info's full title first,
            // otherwise a string resource chosen from the auth key.
            ThirdPartyLoginInfoBean authInfo2 = loginAuthOrder.getAuthInfo();
            String fullTitle;
            if (authInfo2 == null || (fullTitle = authInfo2.getFullTitle()) == null) {
                String auth2 = loginAuthOrder.getAuth();
                // The chained conditionals map nine keys to a title string resource and everything
                // else to 0. For example, an auth key of "passkey" yields login_quick_passkey,
                // while "mobile_auth" or null yields 0.
                int titleRes = "lark".equals(auth2) ? R.string.login_quick_lark : "weixin".equals(auth2) ? R.string.login_quick_weichat : "dingtalk".equals(auth2) ? R.string.login_quick_dingtalk : "aad".equals(auth2) ? R.string.login_quick_aad : "authing".equals(auth2) ? R.string.login_quick_authing : "larksuite".equals(auth2) ? R.string.login_quick_larksuite : "okta".equals(auth2) ? R.string.login_quick_okta : "radius".equals(auth2) ? R.string.login_quick_radius : "passkey".equals(auth2) ? R.string.login_quick_passkey : 0;
                // Logs the chosen resource id next to the raw auth key, so a 0 in the log marks a
                // key that has no title of its own.
                SdkUtils.logInfo("LoginV2ThirdFragment", LogUtils.formatParts("quickLoginLabel=", titleRes, ", auth=").append(loginAuthOrder.getAuth()).toString());
                // A resource id of 0 cannot be passed to getString, so it is replaced below by the
                // generic quick-login label.
                ActivityBinding activityBinding23 = this.binding;
                if (activityBinding23 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                ((TextView) activityBinding23.titleView).setText(0 == titleRes ? getString(R.string.login_v2_quick_label) : getString(titleRes));
            } else {
                // A non-null full title is shown as it stands, even when it is empty.
                ActivityBinding activityBinding17 = this.binding;
                if (activityBinding17 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                ((TextView) activityBinding17.titleView).setText(fullTitle);
            }
        }
        // Installed on every path, including when authOrder is null, so the next button gets a
        // click handler even without an order.
        ActivityBinding activityBinding18 = this.binding;
        if (activityBinding18 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            throw null;
        }
        ((LoadingButton) activityBinding18.nextButton).setOnButtonClicked(new ClickHandler3(this, 29));
    }
}
