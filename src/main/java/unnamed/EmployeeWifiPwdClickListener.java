/*
 * Handles clicks on the employee Wi-Fi password screen with one of four behaviours, chosen by the
 * action code fixed at construction, so one listener class can serve several views. Code 0 goes
 * back, and code 1 asks the user to confirm a reset. Code 2 shows a certificate guide page or
 * starts a permission check, depending on the Android version. Any other code navigates to the
 * certificate screen. All work is delegated to the held fragment.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.bytedance.topgo.bean.WifiSettingBean;
import com.bytedance.topgo.fragment.EmployeeWifiPwdFragment;
import com.bytedance.topgo.view.DialogUtils;
import com.volcengine.corplink.R;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class EmployeeWifiPwdClickListener implements View.OnClickListener {
    public final int action;
    public final EmployeeWifiPwdFragment fragment;

    public EmployeeWifiPwdClickListener(EmployeeWifiPwdFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                EmployeeWifiPwdFragment fragment = this.fragment;
                ComponentActivity activity = fragment.getActivity();
                // With no attached activity the click does nothing.
                if (activity != null) {
                    activity.onBackPressed();
                    return;
                }
                return;
            }
            case 1: {
                EmployeeWifiPwdFragment fragment = this.fragment;
                // A reset is ignored while the fragment is forced off or no SSID is selected.
                // Otherwise the confirm dialog hands the positive answer to the view model's
                // resetEmployeePassword.
                boolean disableReset = fragment.forceDisabled || fragment.getSelectedSsid() == null;
                if (disableReset) {
                    return;
                }
                DialogUtils.showConfirmDialog(fragment.getActivity(), fragment.getString(R.string.wired_reset_dialog_label), fragment.getString(R.string.wired_reset_dialog_title), fragment.getString(R.string.alert_positive_btn), false, (dialog, which) -> fragment.getEmployeeViewModel().resetEmployeePassword());
                return;
            }
            case 2: {
                // Only API level 29 takes the guide-page path; every other level runs the
                // permission check below.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    EmployeeWifiPwdFragment fragment = this.fragment;
                    WifiSettingBean.EmployeeSetting setting = BaseFragment.getEmployeeSetting();
                    List<String> trustedServerNames;
                    String certDomain;
                    // Trusted server names are joined by String.join with ";" as separator. A missing
                    // setting, a missing list or a null join result all fall back to an empty
                    // string.
                    if (setting == null || (trustedServerNames = setting.getTrustedServerNames()) == null
                            || (certDomain = String.join(";", trustedServerNames)) == null) {
                        certDomain = "";
                    }

                    // This branch runs only when SDK_INT is 29, so the flag is always false here.
                    boolean isNeedVerify = Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU;
                    AppConfig.getInstance().getClass();
                    String selfSignedCert = AppConfig.getString("self_signed_cert");
                    Intrinsics.checkNotNull(selfSignedCert);
                    // The query tells the page the certificate domain, whether a self-signed
                    // certificate is configured (a non-empty setting), and whether verification is
                    // needed.
                    String url = "file:///android_asset/wifi-connect-guide-android-peap/index.html?cert_domain=" + certDomain
                            + "&is_self_signed=" + (selfSignedCert.length() > 0) + "&is_need_verify=" + isNeedVerify;
                    String title = fragment.getString(R.string.wifi_cert_config_help_manual);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    fragment.showCertGuide(url, title);
                    return;
                }
                EmployeeWifiPwdFragment fragment = this.fragment;
                // The callback is stored on the fragment before the check starts, so the check can
                // find it there.
                fragment.permissionCallback = new WifiPwdPermissionCallback(fragment);
                fragment.checkPermissionByEasyPermission();
                return;
            }
            default: {
                EmployeeWifiPwdFragment fragment = this.fragment;
                NavController navController = FragmentKt.findNavController(fragment);
                navController.navigate(R.id.action_employeeWifiPwdFragment_to_employeeWifiCertFragment);
                return;
            }
        }
    }
}
