/*
 * Serves two screens with one click listener, chosen by the constructor used and stored in kind.
 * Kind 0 belongs to the guest Wi-Fi dialog: it reads the phone number, builds an account request
 * and passes it to the view model's authToken. Kind 1 belongs to the home screen: it formats the
 * Wi-Fi name, account and password into one message. It then either shows that message once as a
 * tip or copies it to the clipboard. The generic primary, secondary and extra fields hold
 * different types per kind and are cast back in onClick.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;


import com.bytedance.topgo.activity.adapter.GuestDialogSpinnerAdapter;
import com.bytedance.topgo.bean.GuestWifiRecordBean;
import com.bytedance.topgo.bean.WifiScanResultBean;
import com.bytedance.topgo.fragment.HomeFragment;
import com.bytedance.topgo.view.PhoneInputLayout;
import com.bytedance.topgo.viewmodel.GuestWifiViewModel;
import com.volcengine.corplink.R;
import kotlin.jvm.internal.Intrinsics;

public final class GuestWifiClickListener implements View.OnClickListener {
    /**
     * Is 0 for the dialog listener and 1 for the home listener; onClick treats every value other
     * than 0 as the home case.
     */
    public final int kind;
    public final Object primary;
    public final Object secondary;
    /**
     * For kind 0 it decides whether a reason is attached; for kind 1, whether the first-time tip
     * may be shown.
     */
    public final boolean enabled;
    public final Object extra;

    public GuestWifiClickListener(LoginV2Binding fragmentHomeBinding, HomeFragment homeFragment, GuestWifiRecordBean guestWifiRecordBean, boolean tipsEnabled) {
        this.kind = 1;
        this.primary = fragmentHomeBinding;
        this.secondary = homeFragment;
        this.extra = guestWifiRecordBean;
        this.enabled = tipsEnabled;
    }

    public GuestWifiClickListener(GuestWifiDialogFragment guestWifiDialogFragment, ItemCountryCodeBinding itemCountryCodeBinding, boolean loginEnable, GuestDialogSpinnerAdapter guestDialogSpinnerAdapter) {
        this.kind = 0;
        this.primary = guestWifiDialogFragment;
        this.secondary = itemCountryCodeBinding;
        this.enabled = loginEnable;
        this.extra = guestDialogSpinnerAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                GuestWifiDialogFragment dialogFragment = (GuestWifiDialogFragment) this.primary;
                // getAllPhone is used when country code selection is allowed, and getPhoneNum
                // otherwise.
                boolean canSelectCountryCode = dialogFragment.getViewModel().canSelectCountryCode();
                ItemCountryCodeBinding dialogGuestWifiBinding = (ItemCountryCodeBinding) this.secondary;
                String phone;
                if (canSelectCountryCode) {
                    phone = ((PhoneInputLayout) dialogGuestWifiBinding.phoneInput).getAllPhone();
                } else {
                    phone = ((PhoneInputLayout) dialogGuestWifiBinding.phoneInput).getPhoneNum();
                }
                // A null or empty number sends nothing and shows the wrong-phone toast instead.
                if (phone != null && phone.length() > 0) {
                    GuestWifiViewModel viewModel = dialogFragment.getViewModel();
                    String token = dialogFragment.getViewModel().getToken();
                    WifiScanResultBean.WifiAccount accountInput = new WifiScanResultBean.WifiAccount();
                    // The id comes from the last token verification result; if none has arrived
                    // yet, the id is set to null.
                    WifiScanResultBean wifiScanResultBean = (WifiScanResultBean) dialogFragment.getViewModel().getTokenVerifyResult().getValue();
                    accountInput.setId(wifiScanResultBean != null ? wifiScanResultBean.getAccountId() : null);
                    accountInput.setMobile(phone);
                    // The reason is the spinner's selected index and is attached only when enabled
                    // is true.
                    if (this.enabled) {
                        accountInput.setReason(((GuestDialogSpinnerAdapter) this.extra).getSelectedIndex());
                    }
                    viewModel.authToken(token, accountInput);
                } else {
                    ToastUtils.show(R.string.guest_wifi_phone_wrong);
                }
                return;
            }
            default: {
                LoginV2Binding fragmentHomeBinding = (LoginV2Binding) this.primary;
                GuestWifiRecordBean guestWifiRecordBean = (GuestWifiRecordBean) this.extra;
                HomeFragment homeFragment = (HomeFragment) this.secondary;
                // The template receives the displayed Wi-Fi name, the account and the password, in
                // that order.
                String message = homeFragment.getString(R.string.guest_wifi_account_pwd_text, fragmentHomeBinding.guestWifiNameText.getText(), guestWifiRecordBean.getAccount(), guestWifiRecordBean.getPassword());
                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                AppConfig.getInstance().getClass();
                Boolean tipsShown = AppConfig.getBoolean("guest_wifi_tips_shown");
                // The tip is shown at most once: after it appears, the flag is stored as true, so
                // later clicks take the copy branch. When tips are disabled, every click copies.
                if (this.enabled && !tipsShown) {
                    homeFragment.showGuestWifiTips(message, true);
                    AppConfig.getInstance().getClass();
                    AppConfig.of(Context.MODE_MULTI_PROCESS, "Global").putBoolean("guest_wifi_tips_shown", true);
                } else {
                    // The full message, password included, goes to the clipboard, and a toast
                    // confirms the copy.
                    ClipboardUtils.copyText(message);
                    ToastUtils.show(Toast.LENGTH_SHORT, homeFragment.getString(R.string.guest_wifi_account_pwd_copy_success));
                }
                return;
            }
        }
    }
}
