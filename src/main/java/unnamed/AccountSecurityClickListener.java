/*
 * Handles clicks on the account-security screen for one action code fixed at construction, always
 * acting on the host AccountSecurityHomeFragment. The handler reads the fragment's tenant
 * configuration to choose between in-app and web flows. It writes the fragment's issue field
 * before the mobile flow starts. The web passkey flow uses the fragment's tag for logging and its
 * authLauncher to open the tab. That launcher must already be set on the fragment when a passkey
 * click reaches the web branch.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.browser.auth.AuthTabIntent;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.FragmentKt;

import com.bytedance.topgo.bean.TenantConfigBean;
import com.bytedance.topgo.fragment.AccountSecurityHomeFragment;
import com.bytedance.topgo.network.TopGoHost;
import com.bytedance.topgo.view.DialogUtils;
import com.volcengine.corplink.R;
import kotlin.jvm.internal.Intrinsics;

public final class AccountSecurityClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; any value other than 0, 1 or 2 opens the log screen.
     */
    public final int action;
    public final AccountSecurityHomeFragment fragment;

    public AccountSecurityClickListener(AccountSecurityHomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 0: close, 1: change mobile, 2: register passkey, otherwise: open the account log
        switch (this.action) {
            case 0:
                // getActivity returns null once the fragment is detached, so the click then does
                // nothing.
                Activity activity = this.fragment.getActivity();
                if (activity != null) {
                    activity.finish();
                    return;
                }
                return;
            case 1:
                AccountSecurityHomeFragment fragment = this.fragment;
                // Set before any check, so it stays "change_mobile" even when the flow below only
                // shows a tip or does nothing.
                fragment.issue = "change_mobile";
                TenantConfigBean mTenantConfig = fragment.getMTenantConfig();
                // With self-help configured the choice is made here; without it the view model is
                // asked for the MFA type instead.
                if ((mTenantConfig != null ? mTenantConfig.getSelfHelp() : null) != null) {
                    TenantConfigBean mTenantConfig2 = fragment.getMTenantConfig();
                    if (mTenantConfig2 != null) {
                        TenantConfigBean.SelfHelp selfHelp = mTenantConfig2.getSelfHelp();
                        if (selfHelp != null) {
                            TenantConfigBean.SelfHelpItem mobile = selfHelp.getMobile();
                            // A missing or disabled mobile item ends the click without any
                            // feedback.
                            if (mobile != null && mobile.getEnable()) {
                                String mfaType = mobile.getMfaType();
                                // Both MFA fields must be filled to go on: a non-empty mfaType
                                // with an empty mfaTypes list still shows the tip dialog instead
                                // of opening the MFA page.
                                if (mfaType == null || mfaType.length() == 0 || CollectionChecks.isNullOrEmpty(mobile.getMfaTypes())) {
                                    FragmentActivity activity2 = fragment.getActivity();
                                    if (activity2 != null) {
                                        // The tip text is formatted with the app name and shown
                                        // with an empty title.
                                        DialogUtils.showDialog(activity2, fragment.getString(R.string.login_v2_change_pwd_tips, fragment.getString(R.string.app_name)), "", null);
                                        return;
                                    }
                                    return;
                                }
                                fragment.goMfaPage(mobile);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                fragment.getViewModel().getMfaType();
                return;
            case 2:
                AccountSecurityHomeFragment fragment2 = this.fragment;
                TenantConfigBean mTenantConfig3 = fragment2.getMTenantConfig();
                // A self-help configuration selects the in-app registration screen; otherwise
                // registration runs as a web page in an auth tab.
                if ((mTenantConfig3 != null ? mTenantConfig3.getSelfHelp() : null) != null) {
                    FragmentActivity activity3 = fragment2.getActivity();
                    if (activity3 != null) {
                        activity3.startActivity(new Intent().setClassName(activity3, "com.bytedance.topgo.passkey.activity.PasskeyRegHomeActivity"));
                        return;
                    }
                    return;
                }
                String onlineHost = TopGoHost.getOnlineHost();
                // Throws if no online host is set, before any URL is built.
                Intrinsics.checkNotNull(onlineHost);
                // path replaces any path already in the host string; the query parameters below
                // are appended after it.
                Uri.Builder path = Uri.parse(onlineHost).buildUpon().path("/passkey");
                path.appendQueryParameter("scene", "webview");
                path.appendQueryParameter("redirect_uri", "finish");
                AppConfig.getInstance();
                // The stored ur_id is sent as user_id, with an empty value when nothing is stored.
                path.appendQueryParameter("user_id", AppConfig.getString("ur_id", ""));
                Uri uri = path.build();
                String tag = fragment2.tag;
                // Logs the full URL, user_id included, under the fragment's tag.
                SdkUtils.logInfo(tag, "goPasskeyRegister url = " + uri);
                AuthTabIntent authTabIntent = new AuthTabIntent.Builder().build();
                Intrinsics.checkNotNullExpressionValue(authTabIntent, "build(...)");
                try {
                    Intent intent = authTabIntent.intent;
                    Intrinsics.checkNotNullExpressionValue(intent, "intent");
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("android.support.customtabs.extra.ENABLE_INCOGNITO", true);
                    // Launching through the fragment's launcher lets the tab's outcome return to
                    // the fragment, rather than the tab being started directly.
                    ActivityResultLauncher activityResultLauncher = fragment2.authLauncher;
                    if (activityResultLauncher != null) {
                        activityResultLauncher.launch(intent);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("authTabPasskeyLauncher");
                        throw null;
                    }
                } catch (ActivityNotFoundException e) {
                    // A missing browser is rethrown to the caller; only other failures are logged
                    // and swallowed below.
                    throw e;
                } catch (Exception e2) {
                    SdkUtils.logError(tag, "Failed to launch Chrome Custom Tab", e2);
                    return;
                }
            default:
                // Any other action code navigates to the account log destination.
                FragmentKt.findNavController(this.fragment).navigate(R.id.action_accountHomeFragment_to_accountLogFragment);
                return;
        }
    }
}
