/*
 * Turns link strings into screen launches. handleDeepLink sorts a link by scheme: app-scheme links
 * map to activities by substring, http and https links open in the in-app web view, and one
 * external scheme is handed to the system if something can resolve it. App-scheme routing depends
 * on stored config: an empty online host sends everything to activation, and the stored boolean
 * "lgn" picks between a full route table and a smaller one. Some routes first check a stored
 * WifiSettingBean and may show a toast or a bottom sheet instead of navigating. The other methods
 * open login, notification settings or the main screen, and openLink is a thin wrapper over
 * handleDeepLink.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.ActivateActivity
import com.bytedance.topgo.activity.AlarmPhoneNumActivity
import com.bytedance.topgo.activity.AppListActivity
import com.bytedance.topgo.activity.CastSourceActivity
import com.bytedance.topgo.activity.DeviceRegisterActivity
import com.bytedance.topgo.activity.DiagnoseEntryActivity
import com.bytedance.topgo.activity.EmployeeWifiHomeActivity
import com.bytedance.topgo.activity.FeedbackActivity
import com.bytedance.topgo.activity.GuestWifiApplyActivity
import com.bytedance.topgo.activity.LoginActivity
import com.bytedance.topgo.activity.LoginError404Activity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.ScannerNativeActivity
import com.bytedance.topgo.activity.SecurityCheckActivity
import com.bytedance.topgo.activity.SplashActivity
import com.bytedance.topgo.activity.WiredLanActivity
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.loginv2.activity.LoginV2MfaActivity
import com.bytedance.topgo.network.TopGoHost
import com.volcengine.corplink.R
import java.util.Locale
import kotlin.jvm.internal.Ref

object DeepLinkRouter {
    // 登录
    @JvmStatic
    fun startLoginActivity(context: Context, toLauncher: Boolean = false, shouldRefresh: Boolean = false) {
        // A stored login_version of exactly "v1" picks LoginV2Activity and any other value picks
        // LoginActivity; the login route in handleDeepLink repeats the same rule.
        val intent = if ("v1" == AppConfig.getInstance().getString("login_version")) {
            Intent(context, LoginV2Activity::class.java)
        } else {
            Intent(context, LoginActivity::class.java)
        }
        // NEW_TASK with CLEAR_TASK makes the login screen the only activity in its task, so Back
        // cannot return to the screens behind it.
        if (toLauncher) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        // The refresh extra is only added when true, so otherwise receivers see it as absent
        // rather than false.
        if (shouldRefresh) {
            intent.putExtra("need_refresh_data", true)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun openNotificationSettings(baseActivity: BaseActivity) {
        // The fallback in the catch block reuses this same Intent, so it overwrites the action and
        // flags while extras from the first attempt stay attached.
        val localIntent = Intent()
        try {
            // From API 26 the platform action and package extra are used; older versions pair the
            // same action string with the app_package and app_uid extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, baseActivity.packageName)
            } else {
                localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                localIntent.putExtra("app_package", baseActivity.packageName)
                localIntent.putExtra("app_uid", baseActivity.applicationInfo.uid)
            }
            localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            baseActivity.startActivity(localIntent)
        } catch (e: Exception) {
            // If the notification settings screen cannot be started, the app's details page in
            // system settings is opened instead, addressed by a package: URI.
            localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            localIntent.data = Uri.fromParts("package", baseActivity.packageName, null)
            localIntent.putExtra("package", baseActivity.packageName)
            localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            baseActivity.startActivity(localIntent)
        }
    }

    /**
     * Returns true when a screen was launched or the guest sheet was shown. Returns false for an
     * empty link, a blocked Wi-Fi or wired route, the sheet case with a non-Activity context, an
     * external link nothing resolves, or an unrecognized scheme.
     */
    @JvmStatic
    fun handleDeepLink(context: Context, link: String, title: String?): Boolean {
        if (TextUtils.isEmpty(link)) {
            return false
        }
        if (isAppScheme(link)) {
            // With no online host, every app-scheme link opens activation; the link is attached as
            // data only if it contains "activate", so any other link arrives with no data.
            if (TextUtils.isEmpty(TopGoHost.getOnlineHost())) {
                val intent: Intent = Intent(context, ActivateActivity::class.java)
                if (link.contains("activate", false)) {
                    intent.setData(Uri.parse(link))
                }
                context.startActivity(intent)
                return true
            }
            // "lgn" picks the table: true uses the full one below, false the smaller else branch.
            // Each table tests plain substrings in order and the first hit wins, so a link
            // containing both "scan" and "help" opens the scanner.
            val flag = AppConfig.getInstance().getBoolean("lgn")
            var target: Intent? = null
            if (flag) {
                when {
                    link.contains("security_check", false) -> {
                        target = Intent(context, SecurityCheckActivity::class.java)
                    }
                    link.contains("network_diagnose", false) -> {
                        target = Intent(context, DiagnoseEntryActivity::class.java)
                    }
                    link.contains("scan", false) -> {
                        target = Intent(context, ScannerNativeActivity::class.java)
                    }
                    link.contains("guest_wifi", false) -> {
                        // The guest, employee and wired routes all read the object stored under
                        // guest_wifi_setting; when it is absent there is no restriction and the
                        // target opens directly.
                        val wifi: WifiSettingBean? =
                            AppConfig.getInstance().getObject("guest_wifi_setting", null) as WifiSettingBean?
                        if (wifi == null) {
                            target = Intent(context, GuestWifiApplyActivity::class.java)
                        } else if (if (wifi.guestSetting?.status == -1) wifi.guestSetting?.enable != true else wifi.guestSetting?.status != 0) {
                            ToastUtils.show(if (wifi.guestSetting?.status == 2) R.string.license_guest_expired_tips else R.string.license_wifi_not_active_tips)
                            return false
                        } else if (wifi.guestSetting?.enableQR == true && wifi.guestSetting?.enablePass == false && wifi.guestSetting?.inputTypes.isNullOrEmpty()) {
                            // The sheet needs an Activity; with any other context this route
                            // returns false and launches nothing.
                            if (context is Activity) {
                                val activity = context
                                // Inflates dialog_home_guest_wifi and checks that all its required views exist
                                val view = LayoutInflater.from(activity)
                                    .inflate(R.layout.dialog_home_guest_wifi, null, false)
                                // missingId always holds the view being checked next, so if a
                                // lookup fails, the exception below names the first absent view.
                                var missingId = R.id.btn_guest_home_help
                                val helpButton = ViewBindings.findChildViewById<Button>(view, R.id.btn_guest_home_help)
                                if (helpButton != null) {
                                    missingId = R.id.home_scan_help
                                    if (ViewBindings.findChildViewById<ImageView>(view, R.id.home_scan_help) != null) {
                                        missingId = R.id.tv_guest_home_sheet_msg
                                        if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_guest_home_sheet_msg) != null) {
                                            missingId = R.id.tv_guest_home_sheet_title
                                            if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_guest_home_sheet_title) != null) {
                                                val root = view as ConstraintLayout
                                                // The click listener gets the holder before the
                                                // dialog exists; element is filled right after show,
                                                // within the same call.
                                                val dialogRef = Ref.ObjectRef<DialogView>()
                                                helpButton.setOnClickListener(SwitchClickListener(9, dialogRef, activity))
                                                val dialog = DialogView(activity, R.style.CustomBottomSheetDialog)
                                                dialog.setCanceledOnTouchOutside(true)
                                                dialog.setCancelable(true)
                                                dialog.setContentView(root)
                                                dialog.show()
                                                dialogRef.element = dialog
                                                // Returns early, so the launch at the end of the
                                                // method is skipped.
                                                return true
                                            }
                                        }
                                    }
                                }
                                val resourceName = view.resources.getResourceName(missingId)
                                // Reached only when a lookup above fails, so the layout and these
                                // four lookups must stay in step.
                                throw NullPointerException("Missing required view with ID: " + resourceName)
                            } else {
                                return false
                            }
                        } else {
                            target = Intent(context, GuestWifiApplyActivity::class.java)
                        }
                    }
                    link.contains("employee_wifi", false) -> {
                        val wifi2: WifiSettingBean? =
                            AppConfig.getInstance().getObject("guest_wifi_setting", null) as WifiSettingBean?
                        if (wifi2 == null) {
                            target = Intent(context, EmployeeWifiHomeActivity::class.java)
                        } else if (if (wifi2.employeeSetting?.status == -1) wifi2.employeeSetting?.enable != true else wifi2.employeeSetting?.status != 0) {
                            ToastUtils.show(if (wifi2.employeeSetting?.status == 2) R.string.license_employee_expired_tips else R.string.license_wifi_not_active_tips)
                            return false
                        } else {
                            target = Intent(context, EmployeeWifiHomeActivity::class.java)
                        }
                    }
                    link.contains("index", false) -> {
                        target = Intent(context, MainActivity::class.java)
                    }
                    link.contains("wired", false) -> {
                        val wifi3: WifiSettingBean? =
                            AppConfig.getInstance().getObject("guest_wifi_setting", null) as WifiSettingBean?
                        if (wifi3 == null) {
                            target = Intent(context, WiredLanActivity::class.java)
                        } else if (wifi3.wiredSetting?.status != 0 || wifi3.wiredSetting?.hidePassword == true) {
                            ToastUtils.show(if (wifi3.wiredSetting?.status == 2) R.string.license_wired_expired_tips else R.string.license_wifi_not_active_tips)
                            return false
                        } else {
                            target = Intent(context, WiredLanActivity::class.java)
                        }
                    }
                    // This route and several below pass the whole link as data so the target
                    // screen can read its path and query.
                    link.contains("vpn/connect", false) -> {
                        target = Intent(context, MainActivity::class.java)
                        target.setData(Uri.parse(link))
                    }
                    link.contains("page/setting", false) -> {
                        target = Intent(context, MainActivity::class.java)
                        target.setData(Uri.parse(link))
                    }
                    link.contains("knock", false) -> {
                        target = Intent(context, LoginError404Activity::class.java)
                        target.setData(Uri.parse(link))
                    }
                    link.contains("help", false) -> {
                        target = Intent(context, CommonWebviewActivity::class.java)
                        target.putExtra("title", TopGoApplication.instance.getString(R.string.home_drawer_menu_item_help))
                        // The online host is known to be non-empty here because of the activation
                        // check above.
                        target.putExtra("url", TopGoHost.getOnlineHost() + "/h5/help/")
                        target.putExtra("from_splash", false)
                        target.putExtra("show_upload_log", true)
                    }
                    link.contains("splash", false) -> {
                        target = Intent(context, SplashActivity::class.java)
                    }
                    link.contains("elecard", false) -> {
                        // Only logs; target stays null, so the fallback below opens
                        // SplashActivity.
                        SdkUtils.bracketTag("CustomRouterImpl")
                    }
                    link.contains("miren", false) -> {
                        SdkUtils.logInfo("RouterManager", "miren link = $link")
                        target = Intent(context, MainActivity::class.java)
                        target.setData(Uri.parse(link))
                    }
                    link.contains("cast_screen", false) -> {
                        target = Intent(context, CastSourceActivity::class.java)
                    }
                    link.contains("alarm_number", false) -> {
                        target = Intent(context, AlarmPhoneNumActivity::class.java)
                        target.putExtra("title", title)
                    }
                    link.contains("feedback", false) -> {
                        target = Intent(context, FeedbackActivity::class.java)
                        // The extra is true only when the link's "from" query parameter equals
                        // upload_log exactly.
                        target.putExtra("extra_from_upload_log", "upload_log" == Uri.parse(link)
                            .getQueryParameter("from"))
                    }
                    link.contains("page/all_app", false) -> {
                        target = Intent(context, AppListActivity::class.java)
                    }
                    link.contains("trust_device", false) -> {
                        target = Intent(context, DeviceRegisterActivity::class.java)
                    }
                    else -> {
                        // Unmatched links reach here. Only open/system_page with the security
                        // settings action gets a target; every other link falls back to the splash
                        // screen.
                        if (link.contains("open/system_page", false)) {
                            val action = Uri.parse(link).getQueryParameter("action")
                            if (!TextUtils.isEmpty(action)
                                && Settings.ACTION_SECURITY_SETTINGS == action
                            ) {
                                target = Intent(Settings.ACTION_SECURITY_SETTINGS)
                            }
                        }
                    }
                }
            } else {
                when {
                    link.contains("scan", false) -> {
                        target = Intent(context, ScannerNativeActivity::class.java)
                    }
                    // The login_done check is needed because that path also contains "login" and
                    // must reach its own branch further down.
                    link.contains("login", false) && !link.contains("corplink/login_done", false) -> {
                        target = if ("v1" == AppConfig.getInstance().getString("login_version")) {
                            Intent(context, LoginV2Activity::class.java)
                        } else {
                            Intent(context, LoginActivity::class.java)
                        }
                        target.setData(Uri.parse(link))
                    }
                    link.contains("knock", false) -> {
                        target = Intent(context, LoginError404Activity::class.java)
                        target.setData(Uri.parse(link))
                    }
                    link.contains("splash", false) -> {
                        target = Intent(context, SplashActivity::class.java)
                    }
                    link.contains("corplink/login_done", false) -> {
                        target = Intent(context, LoginV2Activity::class.java)
                        target.setData(Uri.parse(link))
                    }
                    link.contains("passkey/callback", false) -> {
                        target = Intent(context, LoginV2Activity::class.java)
                        target.setData(Uri.parse(link))
                    }
                    // "passkey/mfa/callback" does not contain "passkey/callback" as a substring,
                    // so the earlier branch cannot capture MFA callbacks.
                    link.contains("passkey/mfa/callback", false) -> {
                        target = Intent(context, LoginV2MfaActivity::class.java)
                        target.setData(Uri.parse(link))
                    }
                    link.contains("activate", false) -> {
                        target = Intent(context, ActivateActivity::class.java)
                        target.setData(Uri.parse(link))
                    }
                }
            }
            // Any link without a target opens SplashActivity, so once a host is set, an app-scheme
            // link not stopped by a toast or the sheet always launches something and returns true.
            val launch = target ?: Intent(context, SplashActivity::class.java)
            // Android requires NEW_TASK when an activity is started from a non-Activity context
            // such as the application.
            if (context !is Activity) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(launch)
        } else if (link.startsWith("http://", false) || link.startsWith("https://", false)) {
            val webIntent = Intent(context, CommonWebviewActivity::class.java)
            if (context !is Activity) {
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            var url = Uri.parse(link)
            // The current language code is appended as lang; appendQueryParameter adds to the
            // existing query rather than replacing an existing lang.
            url = url.buildUpon()
                .appendQueryParameter("lang", getLanguageCode(TopGoApplication.instance))
                .build()
            webIntent.putExtra("title", title)
            webIntent.putExtra("url", url.toString())
            webIntent.putExtra("from_splash", false)
            context.startActivity(webIntent)
        } else if (link.startsWith("lark://", false)) {
            val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            // The external scheme opens only if some installed activity resolves it; otherwise
            // nothing starts and false is returned.
            if (viewIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(viewIntent)
                return true
            }
            return false
        } else {
            return false
        }
        // Reached only by the app-scheme and web paths.
        return true
    }

    /**
     * Lowercases with Locale.ROOT before checking the five prefixes, so scheme case does not
     * matter and the result does not change with the device locale; null or empty input returns
     * false.
     */
    @JvmStatic
    fun isAppScheme(deepLinkUrl: String?): Boolean = !(deepLinkUrl == null || deepLinkUrl.length == 0) &&
        (deepLinkUrl.lowercase(Locale.ROOT).startsWith("corplink://", false) ||
            deepLinkUrl.lowercase(Locale.ROOT).startsWith("feilian://", false) ||
            deepLinkUrl.lowercase(Locale.ROOT).startsWith("sealsuite://", false) ||
            deepLinkUrl.lowercase(Locale.ROOT).startsWith("seal://", false) ||
            deepLinkUrl.lowercase(Locale.ROOT).startsWith("feilianx://", false))

    @JvmStatic
    fun navigateToMainAfterLogin(activity: Activity, showErrors: Boolean) {
        // The login_code_verifier flag is cleared before leaving for the main screen.
        AppConfig.putBoolean("login_code_verifier", false)
        val intent = Intent(activity, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // showErrors is forwarded unchanged as the from_login extra.
            putExtra("from_login", showErrors)
        }
        activity.startActivity(intent)
        activity.finish()
    }

    @JvmStatic
    fun openLink(context: Context, link: String) {
        SdkUtils.bracketTag("RouterManager")
        // Passes an empty title and drops the Boolean result, so callers cannot tell whether
        // anything opened.
        handleDeepLink(context, link, "")
    }
}
