/*
 * Hosts the signed-in home screen: a drawer with the user's name, email and menu, and a navigation
 * host whose home fragment shows the VPN, OTP, Wi-Fi and notice cards. On creation it binds the
 * views, registers on the event bus and for network changes, starts timers and polling, and fires
 * a batch of view-model requests. The results come back through the LiveData observers set up in
 * initViewModel, and each perform/on handler stores settings and updates the home fragment. Entry
 * intents and pushed events arrive through handleEntryIntent and the @Subscribe methods.
 * renderConnectionMfa picks which single MFA dialog is shown, using the VPN MFA state and
 * pendingOtpMfa.
 */
package com.bytedance.topgo.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.adapter.HomeMenuAdapter
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.base.UpgradeWrapperActivity
import com.bytedance.topgo.base.vpn.TargetAccessHelper
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.base.vpn.mfa.ConnectionMfaPrompt
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import com.bytedance.topgo.base.vpn.mfa.WidgetVpnAuthPrompt
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.ztna.ZtnaSettingManager
import com.bytedance.topgo.bean.ActivateInfoBean
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.bean.ApmConfigBean
import com.bytedance.topgo.bean.CastConfigBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.bean.DeviceTrustedConfig
import com.bytedance.topgo.bean.FlagResultListBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.HomeMenuItem
import com.bytedance.topgo.bean.LabToolStateBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.MfaPushInfoBean
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.bean.SdkConfigBean
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.bean.UploadLogResultBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.bean.WifiScanResultBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.bean.WsLogCollectBean
import com.bytedance.topgo.bean.WsNotifyMsgBean
import com.bytedance.topgo.bean.ZtnaSettingBean
import com.bytedance.topgo.bean.protobuf.KnockBean
import com.bytedance.topgo.fragment.DPOPMfaDialogFragment
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.fragment.MainMfaDialogTarget
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment
import com.bytedance.topgo.loginv2.activity.LoginV2CountryCodeActivity
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.service.ReportInternalIpWorker
import com.bytedance.topgo.service.UpgradeVersionService
import com.bytedance.topgo.utils.NetworkUtils.NetworkType
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.SwitchButton
import com.bytedance.topgo.viewmodel.ActivateViewModel
import com.bytedance.topgo.viewmodel.AgreementViewmodel
import com.bytedance.topgo.viewmodel.ApmViewModel
import com.bytedance.topgo.viewmodel.CastViewModel
import com.bytedance.topgo.viewmodel.DeviceRegisterViewModel
import com.bytedance.topgo.viewmodel.DeviceViewModel
import com.bytedance.topgo.viewmodel.EmployeeWifiViewModel
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.bytedance.topgo.viewmodel.SdkConfigViewModel
import com.bytedance.topgo.viewmodel.SecurityConfigViewModel
import com.bytedance.topgo.viewmodel.SpaViewModel
import com.bytedance.topgo.viewmodel.VpnMfaPurpose
import com.bytedance.topgo.viewmodel.VpnMfaViewModel
import com.bytedance.topgo.widget.CorpLinkAppWidgetProvider
import com.bytedance.topgo.xiaomi.bean.MiUserInfoBean
import com.bytedance.topgo.xiaomi.viewmodel.MiCasViewModel
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Response
import unnamed.ActivityMainBinding
import unnamed.ApkDownloadEvent
import unnamed.ApmStarter
import unnamed.AppConfig
import unnamed.AppLaunchReporter
import unnamed.AppSupport
import unnamed.ApmCommonUtils
import unnamed.ByodStateEvent
import unnamed.ByteUtils
import unnamed.CertPreferenceStore
import unnamed.CommonDialog
import unnamed.DisasterToleranceManager
import unnamed.DpopRegistration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.FeedbackEntryHelper
import unnamed.GuestWifiDialogFragment
import unnamed.HttpSignKV
import unnamed.LogFormat
import unnamed.MfaEventPayload
import unnamed.MfaMessageEvent
import unnamed.buildMessage
import unnamed.AppSupport as Navigator
import com.bytedance.topgo.utils.NetworkUtils as NetworkModule
import unnamed.NetworkStatusListener
import unnamed.OtpConfigStore
import unnamed.OtpDbHelper
import unnamed.OtpGenerator
import unnamed.OtpUriParser
import pub.devrel.easypermissions.helper.PermissionHelper
import pub.devrel.easypermissions.EasyPermissions.RationaleCallbacks as PermissionRationaleCallbacks
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks as PermissionResultCallbacks
import unnamed.LogCollectPoller
import unnamed.PushModule
import unnamed.PushTokenEvent
import unnamed.RemoveSsidEvent
import unnamed.RepairAction
import unnamed.SchemaTokenVerifier
import unnamed.SessionClearedEvent
import unnamed.SpaStatusChecker
import unnamed.SpaSharedPrefs
import unnamed.StatusBarHelper
import pub.devrel.easypermissions.EasyPermissions as ToastUtil
import unnamed.ToastUtils
import unnamed.UpdateEvent
import unnamed.ValueCallback
import unnamed.VibrateSettingEvent
import unnamed.ActivityViewModelFactory
import unnamed.VpnAndTgwSettingResult
import unnamed.VpnModeChangeEvent
import unnamed.VpnPrefs
import unnamed.VpnSettingsViewModel
import unnamed.WebSocketManager
import unnamed.WifiConnectHelper
import unnamed.SdkUtils
import unnamed.DeviceUtils
import unnamed.TimeoutScheduler
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Implements the VPN permission callback, the network listener and both permission callback
 * interfaces, so this activity can be passed directly to vpnOperator and to the permission
 * helpers.
 */
class MainActivity : UpgradeWrapperActivity(), VpnOperatorImplKt.OnPermissionCallback,
    NetworkStatusListener, PermissionResultCallbacks, PermissionRationaleCallbacks {
    internal val TAG = "MainActivity"
    private var mVibrator: Vibrator? = null
    private var adapter: HomeMenuAdapter? = null
    private var upgradeDialog: CommonDialog? = null
    var guestInputDialog: GuestWifiDialogFragment? = null
    private var guestChooseDialog: GuestWifiDialogFragment? = null
    private var deviceApplyDialog: CommonDialog? = null
    /**
     * A single router instance serves connect, disconnect, mode and node calls and node detection
     * for the whole activity; performSettingInfo calls getInstance(false, false) separately to
     * update supported modes.
     */
    private var vpnOperator = UnifiedVpnRouter.getInstance(true, true)
    /**
     * Runs the repeating node-detection timer. onDestroy and a change of refresh duration clear
     * every callback on it, so nothing else should be posted here unless it may be cancelled along
     * with the timer.
     */
    private val handler = Handler()
    internal val mViewModel: HomeViewModel by viewModels()
    private val widgetLaunchViewModel: VpnSettingsViewModel by viewModels()
    internal val vpnMfaViewModel: VpnMfaViewModel by viewModels()
    private val mDeviceViewModel: DeviceViewModel by viewModels { ActivityViewModelFactory(this) }
    private val mSecurityConfigViewModel: SecurityConfigViewModel by viewModels()
    private val mMiCasViewModel: MiCasViewModel by viewModels { ActivityViewModelFactory(this) }
    private val guestWifiViewModel: GuestWifiViewModel by viewModels { ActivityViewModelFactory(this) }
    private val mApmViewModel: ApmViewModel by viewModels()
    private val employeeWifiViewModel: EmployeeWifiViewModel by viewModels { ActivityViewModelFactory(this) }
    private val sdkConfigViewModel: SdkConfigViewModel by viewModels()
    private val mActivateViewModel: ActivateViewModel by viewModels()
    private val mCastViewModel: CastViewModel by viewModels()
    private val spaViewModel: SpaViewModel by viewModels()
    /**
     * Key-value wrappers are created lazily on first use, so building the activity does not open
     * their stores.
     */
    private val mSpaKV: SpaSharedPrefs by lazy { SpaSharedPrefs() }
    private val mAgreementViewModel: AgreementViewmodel by viewModels { ActivityViewModelFactory(this) }
    private val mDeviceRegisterViewmodel: DeviceRegisterViewModel by viewModels { ActivityViewModelFactory(this) }
    private val mCertRequestSp: CertPreferenceStore by lazy { CertPreferenceStore() }
    internal val mOtpSp: OtpConfigStore by lazy { OtpConfigStore() }
    private val mHttpSignKV: HttpSignKV by lazy { HttpSignKV() }

    /**
     * Read from the "is_vibrate_on" setting in loadData and onVibrateChange, both defaulting to
     * false. performVibrate checks it before every vibration.
     */
    private var isVibrateOn: Boolean = true
    /**
     * Starts true. onStop sets it false only when the whole app has gone to the background, and
     * the next onResume then refetches config and sets it true again. A config change or a
     * covering activity in the same app therefore triggers no refetch.
     */
    private var isLive = true

    /**
     * The current agreement dialog, held so a new request or a sign result can dismiss it first.
     */
    private var mSignAgreementDialog: AlertDialog? = null


    /**
     * Assigned in onCreate only after every required child view is found; nothing may read it
     * before that point.
     */
    internal lateinit var mBinding: ActivityMainBinding
    /**
     * Registers every LiveData observer against this activity's lifecycle and returns the home
     * view model to the base class. Each observer only forwards to a perform/on handler, so the
     * handlers run on the main thread while the activity is at least started.
     * performApplyCertResult and performDefaultOtp are reached through !!, so a null emitted by
     * those two sources throws.
     */
    override fun initViewModel(): HomeViewModel {
        mViewModel.userInfo.observe(this) {
            onUserInfoChanged(it)
        }
        guestWifiViewModel.tokenVerifyResult.observe(this) {
            onTokenVerified(it)
        }
        employeeWifiViewModel.wifiSetting.observe(this) {
            onGuestWifiSettingChanged(it)
        }
        guestWifiViewModel.authResponse.observe(this) {
            onGuestAuthResponse(it as BaseResponse<*>)
        }
        mViewModel.vpnAndTgwSetting.observe(this) {
            onRefreshSettingAndOtpTime(it)
        }
        mApmViewModel.apmConfigInfo.observe(this) {
            performApmConfigInfo(it)
        }
        mDeviceViewModel.uploadLogResult.observe(this) {
            performLogCollectResult(it)
        }
        employeeWifiViewModel.applyCertResult.observe(this) {
            performApplyCertResult(it!!)
        }
        mViewModel.otpInfo.observe(this) {
            performDefaultOtp(it!!)
        }
        mViewModel.tenantConfigInfo.observe(this) {
            performTenantConfig(it)
        }
        sdkConfigViewModel.sdkConfigInfo.observe(this) {
            performSdkConfigInfo(it)
        }
        spaViewModel.getMCurrentKnockDetectResp().observe(this) {
            performSpaDetect(it)
        }
        spaViewModel.getAuthKnockResp().observe(this) {
            performSpaAuth(it)
        }

        mAgreementViewModel.signAgreementInfo.observe(this) {
            performResignAgreement(it)
        }
        mAgreementViewModel.signAgreementResult.observe(this) {
            performSignResult(it)
        }
        //activate
        mActivateViewModel.pingResult.observe(this) {
            onActivateInfoReceived(it as ActivateInfoBean)
        }
        mCastViewModel.castConfigBean.observe(this) {
            onCastConfigChanged(it)
        }

        mViewModel.flagResultBean.observe(this) {
            performFlagResultConfig(it)
        }
        mDeviceViewModel.ticketSettingBean.observe(this) {
            onDeviceTicketSettingChanged(it)
        }
        mDeviceViewModel.labToolStateList.observe(this) {
            performLabToolStateList(it)
        }
        mDeviceRegisterViewmodel.trustedDeviceConfig.observe(this) {
            onTrustedConfigChanged(it)
        }
        return mViewModel
    }

    /**
     * The OTP request waiting for its dialog. enqueueOtpMfa sets it, and it is cleared only when
     * an OTPVerifyDialogFragment without a VPN request id is destroyed.
     */
    internal var pendingOtpMfa: MfaTypeBean? = null
    /**
     * True between onPostResume and onPause. renderConnectionMfa does nothing while it is false,
     * so no dialog is added while the activity is not in front.
     */
    private var mfaHostResumed = false

    /**
     * The companion writes the stored OTP URI into the OTP database. It is named so Java and other
     * classes can call SaveOtp.saveUserInfo and SaveOtp.saveLocalOtp.
     */
    companion object SaveOtp {
        /**
         * Runs saveOtp2Db on a GlobalScope coroutine, so the write outlives this activity. It then
         * reports the boolean result on the main thread. A given info is kept first (user, platform),
         * and a null callback just drops the result.
         */
        fun saveUserInfo(
            info: UserInfo?,
            platform: String?,
            callback: ValueCallback<Boolean>?
        ) {
            GlobalScope.launch {
                val saved = if (info != null) saveUserInfoResult(info, platform) else saveOtp2Db()
                withContext(Dispatchers.Main) {
                    callback?.onResult(saved)
                }
            }
        }

        /**
         * Same asynchronous save as saveUserInfo but with a required callback. performDefaultOtp
         * uses it to refresh the OTP card once a new URI is stored.
         */
        fun saveLocalOtp(callback: ValueCallback<Boolean>) {
            GlobalScope.launch {
                val saved = saveOtp2Db()
                withContext(Dispatchers.Main) {
                    callback.onResult(saved)
                }
            }
        }

        /**
         * Synchronized on the companion so that the callers (saveUserInfo, saveLocalOtp, loadData
         * and performAdjustOtp) never interleave their query-then-insert sequences against the OTP
         * database. It returns false when no URI is stored or when the account or secret cannot be
         * extracted.
         */
        @Synchronized
        internal fun saveOtp2Db(): Boolean {
            // The "otp" value holds a URL-encoded OTP URI. An empty or missing value stops here
            // before any parsing.
            val otp = AppConfig.getString("otp", null)
            if (TextUtils.isEmpty(otp)) {
                return false
            }
            // Digits and period are read from the decoded URI whatever its scheme; if absent they
            // stay null and are stored as null.
            val otpUri = Uri.parse(Uri.decode(otp))
            val otpDigits = otpUri.getQueryParameter("digits")
            val otpPeriod = otpUri.getQueryParameter("period")
            val otpAccount = OtpUriParser.parseAccount(otp)
            var otpSecret: String? = null
            if (otp != null && otp.startsWith("otpauth://")) {
                try {
                    otpSecret = Uri.parse(Uri.decode(otp)).getQueryParameter("secret")
                } catch (e: Exception) {
                    SdkUtils.logError("cb2", "[-] failed to pase otp secret ", e)
                    otpSecret = null
                }
            }
            val otpIssuer = OtpUriParser.parseIssuer(otp)
            var otpAlgorithms: String? = null
            if (otp != null && otp.startsWith("otpauth://")) {
                try {
                    val tmpUri = Uri.parse(Uri.decode(otp))
                    otpAlgorithms = tmpUri.getQueryParameter("algorithm")
                } catch (e: Exception) {
                    SdkUtils.logError("cb2", "[-] failed to pase otp secret ", e)
                }
            }

            var instance = AppConfig.getString("activate_code")
            if (!TextUtils.isEmpty(instance)) {
                if (instance!!.startsWith("https://")) {
                    instance = Uri.parse(instance).host
                }
            }

            val userId = AppConfig.getString("ur_id", "")

            // The display order comes from a per-instance, per-user MMKV store under the key
            // default_otp_order, with 0 passed alongside the key.
            val otpOrder = MMKV.mmkvWithID("otp_" + instance + "_" + userId, 1, "<mmkv-crypt-key>").decodeInt("default_otp_order", 0)

            // A row is written only when both account and secret were found; otherwise nothing is
            // written and false is returned.
            if (otpAccount != null && otpSecret != null) {
                return saveSecret(
                    otpIssuer,
                    otpAccount,
                    otpSecret,
                    otpAlgorithms,
                    1,
                    otpOrder,
                    otpDigits,
                    otpPeriod
                )
            }
            return false
        }

        /**
         * Inserts one OTP row into the helper's database and returns true, or returns false when
         * there is no secret. Before inserting it reads the name column of the first existing row.
         * The otpType argument is not forwarded; the insert always passes 1.
         */
        fun saveSecret(
            otpIssuer: String?,
            user: String,
            otpSecret: String?,
            otpAlgorithms: String?,
            otpType: Int,
            otpOrder: Int,
            otpDigits: String?,
            otpPeriod: String?
        ): Boolean {
            if (otpSecret == null) {
                SdkUtils.logError(
                    "MainActivity",
                    "[-] Trying to save an empty secret key",
                    null
                )
                return false
            } else {

                val otpUtil = OtpDbHelper.getInstance()
                val oldIssuer: String?
                val cursor = otpUtil.queryAll()
                // The cursor is closed in finally whether or not reading the first row throws.
                try {
                    oldIssuer = if (OtpDbHelper.isEmpty(cursor)) {
                        null
                    } else {
                        // Only the first row is inspected; later rows are ignored.
                        cursor.moveToFirst()
                        cursor.getString(cursor.getColumnIndex("name"))
                    }
                } finally {
                    OtpDbHelper.closeQuietly(cursor)
                }

                oldIssuer?.equals(user)
                SdkUtils.bracketTag("MainActivity")
                // Trims characters up to and including the space from both ends of the issuer, so
                // leading and trailing control characters go as well as spaces; a null issuer
                // stays null.
                val trimmedIssuer = otpIssuer?.trim { it <= ' ' }
                otpUtil.insertOtp(
                    trimmedIssuer,
                    user,
                    otpSecret,
                    otpAlgorithms,
                    1,
                    otpOrder,
                    otpDigits,
                    otpPeriod
                )
                return true
            }
        }

        /** The drawer's copy-email icon (ClickDispatcher 0): the toast, then the shown email copied. */
        @JvmStatic
        fun onCopyEmailClicked(activity: MainActivity, view: View?) {
            ToastUtils.show(Toast.LENGTH_SHORT, activity.getString(R.string.home_drawer_copy_email))
            activity.copyContentToClipboard(activity.mBinding.tvEmail.text.toString())
        }

        /** A drawer menu row (DelegatingCallback): opens the page of that row number. */
        @JvmStatic
        fun onHomeMenuClicked(activity: MainActivity, position: Int) {
            activity.navigateToPage(position)
        }

        /** The upgrade dialog's cancel (DialogClickListener3 4): the offered version counts as seen. */
        @JvmStatic
        fun onUpgradeCancelClicked(bean: VpnSettingBean, dialog: android.content.DialogInterface?, which: Int) {
            AppSupport.recordUpgrade(bean.getVersionStr())
        }

        /** A verified vpn/connect link, 500 ms on (ActionRunnable 16): VPN switch on, source page kept. */
        @JvmStatic
        fun updateVpnSourceEntry(activity: MainActivity, source: kotlin.jvm.internal.Ref.ObjectRef<*>) {
            activity.getHomeFragmentOrNull()?.let {
                (it.mVpnCardBinding.switchVpn as SwitchButton).setChecked(true)
                it.redirectSource = source.element as String?
            }
        }

        /** The re-sign agreement dialog's agree (MultiCallback 8): signs every agreement key. */
        @JvmStatic
        fun onSignAgreementConfirmed(activity: MainActivity, keys: IntArray, dialog: AlertDialog?) {
            activity.showLoadingDialog()
            activity.mAgreementViewModel.signAgreement(keys, true)
        }

        /** An error callback that drops the error (CallbackDispatcher 24, the APM config request). */
        @JvmStatic
        fun ignoreError(t: Throwable?): Any = Unit
    }

    /**
     * Builds the view binding by hand, then starts the screen. The order matters: the content view
     * and binding must exist before initMenu and initData touch them. The event bus is registered
     * before loadData, so responses that post events have a subscriber. handleEntryIntent runs
     * after the view models and observers are ready, so a widget or scheme launch finds them wired
     * up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_main, null, false)
        val layout = view as DrawerLayout
        // missingId always holds the id being looked up next. If any lookup returns null, the
        // nested ifs fall through to the throw at the end, which names that exact view.
        var missingId = R.id.iv_copy
        val ivCopy = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_copy)
        if (ivCopy != null) {
            missingId = R.id.nav_host_fragment
            if (ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.nav_host_fragment) != null) {
                missingId = R.id.rv_menu
                val rvMenu = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv_menu)
                if (rvMenu != null) {
                    missingId = R.id.tv_company
                    val tvCompany = ViewBindings.findChildViewById<TextView>(view, R.id.tv_company)
                    if (tvCompany != null) {
                        missingId = R.id.tv_email
                        val tvEmail = ViewBindings.findChildViewById<TextView>(view, R.id.tv_email)
                        if (tvEmail != null) {
                            missingId = R.id.tv_name
                            val tvName = ViewBindings.findChildViewById<TextView>(view, R.id.tv_name)
                            if (tvName != null) {
                                // Holds the root drawer twice, as root and as drawerLayout, plus
                                // the six required children.
                                mBinding = ActivityMainBinding(layout, layout, ivCopy, rvMenu, tvCompany, tvEmail, tvName)
                                setContentView(layout)
                                // Marks the MFA host as visible; onStop clears this again unless
                                // the stop comes from a configuration change.
                                ConnectionMfaPrompt.setHostVisible(true)
                                mVibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                                // Paired with unregister in onDestroy. Every @Subscribe method
                                // in this class receives events only between these two calls.
                                EventBus.getDefault().register(this)
                                val binding = mBinding
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                                window.statusBarColor = 0
                                val drawerLayout = binding.drawerLayout
                                // The drawer's first child is the page content and its second is
                                // the side menu. Both are cast to ViewGroup, so the layout must
                                // keep that child order.
                                val content = drawerLayout.getChildAt(0) as ViewGroup
                                // 非 LinearLayout 的内容区给第二个子 View 留出状态栏高度
                                if (content !is LinearLayout && content.getChildAt(1) != null) {
                                    content.getChildAt(1).setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0)
                                }
                                val menuContainer: View = drawerLayout.getChildAt(1) as ViewGroup
                                drawerLayout.fitsSystemWindows = false
                                content.fitsSystemWindows = false
                                content.clipToPadding = true
                                menuContainer.fitsSystemWindows = false
                                StatusBarHelper.setStatusBarAlpha(this, 0)
                                // initMenu must come before initData and loadData, because
                                // updateMenu submits lists to the adapter created here; a null
                                // adapter would silently drop them.
                                initMenu()
                                initData()
                                checkLookSpaDetect()
                                // from_login is read once here. A fresh login reports device info
                                // straight away before the loop report starts.
                                val fromLogin = intent.getBooleanExtra("from_login", false)
                                loadData()
                                // Node detection starts only when VPN is enabled by the stored
                                // status or flag; performSettingInfo starts it again once server
                                // settings confirm it.
                                if (isVpnEnable()) {
                                    initVpnOperator()
                                }
                                if (fromLogin) {
                                    mDeviceViewModel.reportDeviceInfo(true)
                                }
                                mDeviceViewModel.startLoopReport()
                                // asks for a log-collection task every ten minutes
                                lifecycleScope.launch { with(LogCollectPoller) { runPeriodically() } }
                                mDeviceViewModel.checkReportVpnDisconnect()
                                mSecurityConfigViewModel.securityConfigs.observe(this) {
                                    mSecurityConfigViewModel.reportSecurityCheck(it)
                                }
                                // The security config observer is attached before the request, so
                                // the first result is handled.
                                mSecurityConfigViewModel.getConfigAndCheck()
                                handleEntryIntent(intent)
                                observeMfaDialogs()
                                performMiRefreshTgc()
                                performAdjustOtp()
                                // APM config is requested only when APM has not started yet in
                                // this process.
                                if (!ApmStarter.started) {
                                    mApmViewModel.getApmConfig { }
                                }
                                // Lets onConnected and onDisconnected forward network changes to
                                // the home fragment and re-run node detection.
                                NetworkModule.registerNetworkStatusChangedListener(this)
                                refreshActivateCorp()
                                checkPerformLoopDisasterTolerance()
                                AppLaunchReporter.onMainCreated(null)
                                return
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing. It throws with the resource name of the id
        // recorded in missingId.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Fills the drawer header from locally cached user data before the network result arrives. The
     * copy icon is hidden when no email is cached, so it never copies an empty string.
     */
    private fun initData() {
        val userFullName = AppConfig.getString("ur_full", null)
        val userEmail = AppConfig.getString("ur_email", null)
        mBinding.tvName.text = userFullName
        mBinding.tvEmail.text = userEmail
        mBinding.ivCopy.visibility = if (TextUtils.isEmpty(userEmail)) View.GONE else View.VISIBLE
        // The duration is in seconds. For example, 30 posts a node detection every 30,000 ms; 0 or
        // a negative value leaves the timer off.
        val time = VpnPrefs.getVpnListRefreshDuration()
        if (time > 0) {  //非0的话才启动定时器
            startRequestVpnListTimer(time) //每隔一段时间去测(ping)一遍vpn列表
        }
    }

    /**
     * Copy shows the toast first and then copies whatever email text is currently displayed. Menu
     * clicks pass the item's number to navigateToPage.
     */
    private fun initMenu() {
        mBinding.ivCopy.setOnClickListener {
            ToastUtils.show(
                0,
                getString(R.string.home_drawer_copy_email)
            )
            copyContentToClipboard(mBinding.tvEmail.text.toString())
        }
        adapter = HomeMenuAdapter()
        adapter!!.setOnItemClickedListener { index -> navigateToPage(index) }
        mBinding.rvMenu.adapter = adapter
    }

    fun openDrawLayout() {
        mBinding.drawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * A cleared session reloads all home data through the same path as onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDisasterReloadEvent(bx: SessionClearedEvent?) {
        SdkUtils.logInfo(TAG, "onReceiveDisasterReloadEvent")
        loadData()
    }

    /**
     * Runs when a VPN mode switch finishes. It reads the mode back from the ZTNA setting manager,
     * falling back to SPLIT when none is selected, so the toast names the mode actually in effect.
     * A null event is ignored before any side effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnModeChange(cy2: VpnModeChangeEvent?) {
        cy2 ?: return
        widgetLaunchViewModel.clearSelectedHost()
        val mode = ZtnaSettingManager.getInstance().selectedMode ?: FinalVpnProtocol.SPLIT
        mViewModel.currentVpnMode = mode
        performVibrate()
        // The when covers all three FinalVpnProtocol values, so adding a mode requires a new
        // branch and string here.
        val modeString = when (mViewModel.currentVpnMode) {
            FinalVpnProtocol.FULL -> getString(R.string.home_fp_vpn_mode_full)
            FinalVpnProtocol.SPLIT -> getString(R.string.home_fp_vpn_mode_split)
            FinalVpnProtocol.PROXY -> getString(R.string.home_fp_vpn_mode_tgw)
        }
        if (cy2.success) {
            ToastUtils.show(
                0,
                getString(R.string.home_vpn_mode_change_success, modeString)
            )
        } else {
            ToastUtils.show(
                0,
                getString(R.string.home_vpn_mode_change_failed)
            )
        }
    }

    /**
     * A sticky push token event may have been posted before this activity registered. Removing the
     * sticky copy first keeps the same token from being reported again to a later subscriber.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceivePushDeviceToken(nd: PushTokenEvent?) {
        EventBus.getDefault().removeStickyEvent(PushTokenEvent::class.java)
        if (nd != null) {
            reportPushToken(nd.token)
        }
    }

    /**
     * Handles a server request to collect logs. expiredAt is in seconds; for example expiredAt
     * 1,700 compares against 1,700,000 ms. At or past that time it reports result code 1 with an
     * expired message instead of uploading.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveWsLogCollectMsg(bean: WsLogCollectBean?) {
        EventBus.getDefault().removeStickyEvent(WsLogCollectBean::class.java)
        bean ?: return

        // The comparison is >=, so a task that expires in the same millisecond counts as expired.
        if (System.currentTimeMillis() >= bean.expiredAt * 1000L) {
            bean.taskId?.let { UploadLogResultBean(1, "已过期", it) }?.let {
                mDeviceViewModel.reportLogCollectResult(
                    it
                )
            }
        } else {
            // An upload needs both url and taskId; if either is missing the task is dropped
            // without any report.
            bean.url?.let { url ->
                bean.taskId?.let { taskId ->
                    mDeviceViewModel.uploadLog(url, taskId)
                }
            }
        }

    }

    /**
     * A sign-in approval request pushed over the websocket (push_mfa, push_xiaomi_login) goes to
     * the push view model, whose observer opens its approval screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveMfaPushInfo(bean: MfaPushInfoBean?) {
        EventBus.getDefault().removeStickyEvent(MfaPushInfoBean::class.java)
        bean?.let { mMfaPushViewModel.mfaPushInfo.value = listOf(it) }
    }

    /**
     * Removes every SSID listed in the cached employee Wi-Fi setting. A failure on one SSID is
     * logged and the loop moves on to the next. With no cached setting or list nothing happens.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveRemoveSsidEvent(wg: RemoveSsidEvent?) {
        SdkUtils.logInfo(TAG, "onReceiveRemoveSsidEvent")
        EventBus.getDefault().removeStickyEvent(RemoveSsidEvent::class.java)
        val wifiConnectHelper =
            WifiConnectHelper(this, lifecycleScope)
        employeeWifiViewModel.wifiSetting.value?.let {
            it.employeeSetting?.removeSsidList?.forEach { ssid ->
                try {
                    wifiConnectHelper.disconnectAndRemove(ssid)
                } catch (e: Exception) {
                    SdkUtils.logError(
                        TAG,
                        "disconnect by logout ssid is $ssid",
                        e
                    )
                }
            }
        }
    }

    /**
     * A finished APK download closes the progress dialog and opens the file for install; a null
     * event only closes the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInstallApk(ol: ApkDownloadEvent?) {
        val dialog = mProgressDialog
        dialog?.dismiss()
        ol?.let {
            openAPKFile(
                this,
                it.filePath
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeFail(event: RepairAction) {
        val dialog = mProgressDialog
        dialog?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradeProgress(event: UpdateEvent) {
        performUploadProgress(event.progress)
    }

    /**
     * The event carries no value; the switch is re-read from storage, default false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVibrateChange(ol: VibrateSettingEvent?) {
        isVibrateOn =
            AppSupport.getSettingBoolean("is_vibrate_on", false)
    }

    /**
     * A BYOD state change refetches the trusted device config, which onTrustedConfigChanged turns
     * into a notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBYODStateUpdate(event: ByodStateEvent?) {
        if (event != null) {
            mDeviceRegisterViewmodel.getTrustedDeviceConfig()
        }
    }

    /**
     * A stored status other than -1 decides alone: 0 means enabled and any other value disabled,
     * for example 2 gives false. -1 marks the older form of the setting, and the boolean
     * is_vpn_enable flag is used instead. performSettingInfo writes both values.
     */
    fun isVpnEnable(): Boolean {
        val status = AppSupport.getVpnStatus()
        if (status != -1) {
            return status == 0
        }
        return AppSupport.isVpnEnabled()
    }

    /**
     * Asks for DPoP registration on every resume, then always refreshes the menu badge, the VPN
     * and TGW settings and the ticket settings. The larger refetch runs only after the app came
     * back from the background, as recorded by isLive in onStop.
     */
    override fun onResume() {
        super.onResume()

        // runCatching keeps a logging failure from blocking the registration request below.
        runCatching {
            SdkUtils.logInfo("DPoP", "registration requested: source=main_resume")
        }
        DpopRegistration.scheduleRegistration(false, false)

        SdkUtils.logInfo(TAG, "onResume")
        // Uses the cached settings for the badge now; the fresh settings arrive later through
        // onRefreshSettingAndOtpTime.
        val settingInfo = mViewModel.settingInfo.value
        updateMenuHighLight(settingInfo != null && settingInfo.isUpdate())
        mViewModel.getVpnAndTgwSetting()
        mDeviceViewModel.getTicketSetting()
        if (!isLive) {
            SdkUtils.logInfo(TAG, "refreshVpnLocation by onResume")
            trySpaDetect()
            if (isVpnEnable()) {
                vpnOperator.requestNodeDetection()
            }
            mMfaPushViewModel.getMfaPushInfo()
            mViewModel.getTenantConfig()
            employeeWifiViewModel.getWifiSetting()
            mViewModel.getBanner()
            mViewModel.getLabList()
            mDeviceViewModel.getLabToolState("feedback")
            mDeviceRegisterViewmodel.getTrustedDeviceConfig(false)
            isLive = true
        }
    }

    /**
     * Cleared before super.onPause, so a render triggered during the pause sees the host as not
     * resumed.
     */
    override fun onPause() {
        mfaHostResumed = false
        super.onPause()
    }

    /**
     * Fragment transactions are allowed again here, so this is where a queued MFA dialog is shown
     * and a pending widget launch is handled.
     */
    override fun onPostResume() {
        super.onPostResume()
        mfaHostResumed = true
        renderConnectionMfa()
        getHomeFragmentOrNull()?.refreshNotifyState()
    }

    /**
     * setIntent replaces the stored intent, so later reads of intent see this one. The new intent
     * goes through the same entry handling as onCreate, and MFA push info is refetched.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        SdkUtils.logInfo(TAG, "onNewIntent")
        handleEntryIntent(intent)
        mMfaPushViewModel.getMfaPushInfo()
    }

    /**
     * On regaining a network, nodes are detected again whether or not VPN is enabled; losing the
     * network only updates the home fragment.
     */
    override fun onConnected(type: NetworkType?) {
        SdkUtils.logInfo(TAG, "onConnected networkType = $type")
        getHomeFragmentOrNull()?.updateNetworkState(true)
        vpnOperator.requestNodeDetection()
    }

    override fun onDisconnected() {
        SdkUtils.logInfo(TAG, "onDisconnected")
        getHomeFragmentOrNull()?.updateNetworkState(false)
    }

    /**
     * Any pending widget launch is reset first. On the home page back moves the task behind the
     * launcher instead of finishing, so the VPN screen keeps its state. If the launcher cannot be
     * started, normal back handling runs.
     */
    override fun onBackPressed() {
        widgetLaunchViewModel.clearSelectedHost()
        if (getFragment(HomeFragment::class.java) != null) {
            // 首页返回时退到桌面而不是关闭页面
            try {
                val homeIntent = Intent("android.intent.action.MAIN")
                homeIntent.addCategory("android.intent.category.HOME")
                homeIntent.addCategory("android.intent.category.DEFAULT")
                homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(homeIntent)
                return
            } catch (e: Exception) {
                SdkUtils.logError(TAG, "onBackPressed err", e)
                super.onBackPressed()
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Searches only the children of the navigation host. The first fragment of the activity's
     * manager must be that NavHostFragment; a different first fragment fails the cast, and an
     * empty list makes first() throw.
     */
    @Suppress("UNCHECKED_CAST")
    fun <F : Fragment> AppCompatActivity.getFragment(fragmentClass: Class<F>): F? {
        val fragments = supportFragmentManager.fragments
        val navHostFragment = fragments.first() as NavHostFragment
        for (fragment in navHostFragment.childFragmentManager.fragments) {
            if (fragmentClass.isAssignableFrom(fragment.javaClass)) {
                return fragment as F
            }
        }
        return null
    }

    /**
     * Cancels any pending widget launch before disconnecting, so a queued widget connect cannot
     * reconnect right away. Status polling stops with the tunnel, and node detection runs again
     * for the next connect.
     */
    fun disConnectVpn() {
        widgetLaunchViewModel.clearSelectedHost()
        VpnSettingsViewModel.clearSelectedUrl(widgetLaunchViewModel)
        vpnOperator.disconnectVpn()
        vpnOperator.stopStatusQuery()
        performVibrate()
        SdkUtils.logInfo(TAG, "disconnectVpn by MainActivity")
        SdkUtils.logInfo(TAG, "refreshVpnLocation by disConnectVpn")
        vpnOperator.requestNodeDetection()
    }

    fun changeVpnMode() {
        widgetLaunchViewModel.clearSelectedHost()
        SdkUtils.logInfo(TAG, "connectVpn by changeVpnMode with MainActivity")
        vpnOperator.changeVpnMode()
    }

    @JvmOverloads
    fun connectVpn(ztnaPolicyId: String? = null) {
        widgetLaunchViewModel.clearSelectedHost()
        SdkUtils.logInfo(TAG, "connectVpn by MainActivity")
        vpnOperator.connectVpn(this, this, ztnaPolicyId)
        vpnOperator.startStatusQuery()
        performVibrate()
    }

    /**
     * The callback is passed to vpnOperator and receives the outcome of the node change.
     */
    fun changeVpnNode(callback: ValueCallback<Boolean>) {
        widgetLaunchViewModel.clearSelectedHost()
        SdkUtils.logInfo(TAG, "connectVpn by changeLocation with MainActivity")
        vpnOperator.changeVpnNode(callback)
    }

    private fun initVpnOperator() {
        vpnOperator.requestNodeDetection()
    }

    private fun onActivateInfoReceived(t: ActivateInfoBean) {
        updateActivateInfo(t)
    }

    /**
     * The numbers match the third argument of the HomeMenuItem entries built in updateMenu: 0
     * account, 1 help, 2 authorization, 3 about, 4 settings, 5 feedback. Any other value does
     * nothing.
     */
    private fun navigateToPage(index: Int) {
        when (index) {
            0 -> startActivity(
                Intent(this@MainActivity, AccountSecurityActivity::class.java)
            )

            1 -> {
                // The help page opens the online host's /h5/help/ page in the shared web view,
                // with log upload offered.
                val helpIntent = Intent(this@MainActivity, CommonWebviewActivity::class.java)
                helpIntent.putExtra("title", getString(R.string.home_drawer_menu_item_help))
                helpIntent.putExtra("url", TopGoHost.getOnlineHost() + "/h5/help/")
                helpIntent.putExtra("from_splash", false)
                helpIntent.putExtra("show_upload_log", true)
                startActivity(helpIntent)
            }

            2 -> {
                val authIntent = Intent(this@MainActivity, AuthPermissionActivity::class.java)
                startActivity(
                    authIntent
                )
            }

            3 -> startActivity(
                Intent(this@MainActivity, AboutActivity::class.java)
            )

            4 -> goSettingPage()
            5 -> startActivity(
                Intent(this@MainActivity, FeedbackActivity::class.java)
            )
        }
    }


    /**
     * A null content is passed on to ClipData unchanged; the clip label is empty.
     */
    fun copyContentToClipboard(content: String?) {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData: ClipData = ClipData.newPlainText("", content)
        clipboardManager.setPrimaryClip(clipData)
    }

    /**
     * Navigates from home to settings through the nav graph action, then closes the drawer without
     * animation. The action id is defined on the home destination, so the current destination must
     * be home.
     */
    private fun goSettingPage() {
        val directions = ActionOnlyNavDirections(R.id.action_nav_home_to_nav_setting)
        findNavController(R.id.nav_host_fragment).navigate(directions)
        mBinding.drawerLayout.closeDrawer(GravityCompat.START, false)
    }

    /**
     * Intents without the widget VPN auth action go to scheme handling. A widget intent arms a
     * pending launch on widgetLaunchViewModel, then brings the navigation back to home so the home
     * fragment can act on it.
     */
    private fun handleEntryIntent(intent: Intent?) {
        if (intent == null || intent.action != "com.bytedance.topgo.OPEN_WIDGET_VPN_AUTH") {
            performSchema(intent)
            return
        }
        // A missing action id skips arming but still navigates home.
        val actionId = WidgetVpnAuthPrompt.actionId(intent)
        if (actionId != null) {
            val launchViewModel = widgetLaunchViewModel
            // 同一个小组件请求只处理一次
            if (launchViewModel.recentEntries.add(actionId)) {
                launchViewModel.clearSelectedHost()
                val onlineHost = TopGoHost.getOnlineHost()
                // Arms the launch only when a server host is set and the lgn flag is true.
                // Otherwise it is consumed without effect.
                if (!onlineHost.isNullOrBlank() && AppConfig.getBoolean("lgn")) {
                    val settingKey = VpnSettingsViewModel.buildCacheKey()
                    launchViewModel.query = settingKey
                    // When the settings loaded so far belong to a different key, settingReady is
                    // reset; performSettingInfo sets it true after loading settings for the
                    // current key, so the launch waits for them.
                    if (launchViewModel.filter != settingKey) {
                        launchViewModel.loadingLiveData.value = false
                    }
                    launchViewModel.selectedProtocol = ZtnaSettingManager.getInstance().selectedMode
                    launchViewModel.selectedHostLiveData.value = actionId
                }
            }
        }
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        if (navHostFragment != null) {
            val navController = navHostFragment.navController
            val currentDestination = navController.currentDestination
            // Goes to home only when not already there. Popping the back stack to an existing home
            // entry is tried first, and a fresh navigate is used only when home is not on the
            // stack.
            if ((currentDestination == null || currentDestination.id != R.id.nav_home)
                && !navController.popBackStack(R.id.nav_home, false)
            ) {
                navController.navigate(R.id.nav_home)
            }
            // Also called from onPostResume, so a launch armed before the home fragment exists is
            // still picked up.
            getHomeFragmentOrNull()?.refreshNotifyState()
        }
    }

    /**
     * Dispatches on the first match in this order: a guest_token extra, then substrings of the
     * data URI ("miren", "vpn/connect", "page/setting"). With no data the URI text is "null" and
     * nothing matches. Any exception in the chain, including a bad ts value, is caught and logged.
     */
    private fun performSchema(intent: Intent?) {
        if (intent == null) {
            return
        }
        try {
            if (intent.hasExtra("guest_token")) {
                // A guest record in the intent becomes the preselected account, which
                // onTokenVerified uses to go straight to the simple dialog; without one any
                // previous selection is cleared.
                val guestInfo = intent.getSerializableExtra("guest_info") as GuestWifiRecordBean?
                if (guestInfo != null) {
                    val account = WifiScanResultBean.WifiAccount()
                    account.id = guestInfo.id
                    account.account = guestInfo.account
                    account.mobile = guestInfo.mobile
                    account.reason = guestInfo.reason
                    guestWifiViewModel.selectedGuestAccount = account
                } else {
                    guestWifiViewModel.selectedGuestAccount = null
                }
                guestWifiViewModel.verifyToken(intent.getStringExtra("guest_token"))
            } else if (intent.data.toString().contains("miren")) {
                val data = intent.data
                if (data != null) {
                    val action = data.getQueryParameter("action")
                    val params = data.getQueryParameter("params")
                    val callback = data.getQueryParameter("callback")
                    // Only action=cas with non-empty params opens the scan confirm page, by
                    // component name in this package; the callback extra is added only when
                    // present.
                    if ("cas" == action && !TextUtils.isEmpty(params)) {
                        val name = ComponentName(
                            TopGoApplication.instance.packageName,
                            "com.bytedance.topgo.activity.MiScanLoginConfirmActivity"
                        )
                        val casIntent = Intent()
                        casIntent.component = name
                        casIntent.putExtra("token", params)
                        casIntent.putExtra("from_page", "app_scheme")
                        if (!TextUtils.isEmpty(callback)) {
                            casIntent.putExtra("callback", callback)
                        }
                        startActivity(casIntent)
                    }
                }
            } else if (intent.data.toString().contains("vpn/connect")) {
                val data = intent.data
                if (data != null) {
                    // Copies every query parameter with a value into a map. Only the token is
                    // removed before verification, so the signature check covers action, ts,
                    // source and any other parameters.
                    val params = HashMap<String, String>()
                    for (name in data.queryParameterNames) {
                        val value = data.getQueryParameter(name)
                        if (value != null) {
                            params[name] = value
                        }
                    }
                    // Anything other than action=true, a missing token or a failed check ends in
                    // handleVpnSchemaFailed after 500 ms.
                    if ("true" == params["action"]) {
                        val token = params["token"]
                        val ts = params["ts"]
                        // ts defaults to 0 when missing; a non-numeric ts throws, which the outer
                        // catch logs.
                        val timestamp = if (TextUtils.isEmpty(ts)) 0L else ts!!.toLong()
                        params.remove("token")
                        // 校验链接签名后才自动连接
                        val verified = if (token != null) SchemaTokenVerifier.verify(token, timestamp, params) else null
                        // source is a var captured by the delayed lambda below, so the delayed run
                        // sees the isVpnOpen version built next, not this raw value.
                        var source: String? = params["source"]
                        if (true == verified) {
                            // Turns the VPN switch on both after 500 ms and right away below. The
                            // delayed run covers the case where the home fragment does not exist
                            // yet when the intent arrives.
                            TimeoutScheduler.schedule({
                                getHomeFragmentOrNull()?.let {
                                    val vpnCardBinding = it.mVpnCardBinding
                                    (vpnCardBinding.switchVpn as SwitchButton).setChecked(true)
                                    it.redirectSource = source
                                }
                            }, 500L)
                            // The source is decoded, and isVpnOpen=true is appended as a query
                            // parameter; for example a source of page?x=1 becomes
                            // page?x=1&isVpnOpen=true. If parsing throws, the parameter is
                            // appended by hand, using & when the text already has a ? and ?
                            // otherwise.
                            if (!TextUtils.isEmpty(source)) {
                                val current = source
                                source = try {
                                    Uri.parse(Uri.decode(current)).buildUpon()
                                        .appendQueryParameter("isVpnOpen", "true").build().toString()
                                } catch (e: Exception) {
                                    if (current != null && current.contains("?")) {
                                        current + "&isVpnOpen=true"
                                    } else {
                                        current + "?isVpnOpen=true"
                                    }
                                }
                            }
                            getHomeFragmentOrNull()?.let {
                                val vpnCardBinding = it.mVpnCardBinding
                                (vpnCardBinding.switchVpn as SwitchButton).setChecked(true)
                                it.redirectSource = source
                            }
                        } else {
                            TimeoutScheduler.schedule({ getHomeFragmentOrNull()?.showToggleConfirmDialog() }, 500L)
                        }
                    } else {
                        TimeoutScheduler.schedule({ getHomeFragmentOrNull()?.showToggleConfirmDialog() }, 500L)
                    }
                }
            } else if (intent.data.toString().contains("page/setting")) {
                // Deferred 500 ms so the navigation host is ready before the settings action runs.
                TimeoutScheduler.schedule({ goSettingPage() }, 500L)
            }
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "perform schema err", e)
        }
    }

    /**
     * Passes the system result on to the permission helper, which then calls back
     * onPermissionsGranted or onPermissionsDenied with this activity as receiver.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ToastUtil.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    override fun onPermissionsGranted(
        requestCode: Int,
        perms: List<String>
    ) {
        SdkUtils.logInfo(TAG, "onPermissionsGranted:$requestCode:${perms.size}")

    }

    /**
     * Shows the go-to-settings dialog at most once per result, and only when some denied
     * permission can no longer be asked for with a rationale. On Android that usually means the
     * user chose not to be asked again. Permissions that may still be requested show nothing.
     */
    override fun onPermissionsDenied(
        requestCode: Int,
        perms: List<String>
    ) {
        SdkUtils.logInfo(TAG, "onPermissionsDenied:$requestCode:${perms.size}")
        val permissionHelper = PermissionHelper.newInstance(this)
        for (permission in perms) {
            //进行权限的跳转
            if (!permissionHelper.shouldShowRequestPermissionRationale(permission)) {
                showPermissionDeniedDialog()
                break
            }
        }
    }

    override fun onRationaleAccepted(requestCode: Int) {
        SdkUtils.logInfo(TAG, "onRationaleAccepted:" + requestCode)
    }

    override fun onRationaleDenied(requestCode: Int) {
        SdkUtils.logInfo(TAG, "onRationaleDenied:" + requestCode)
    }

    override fun onActivityResultCallback(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult(requestCode, resultCode, data)
    }


    /**
     * The positive button opens this app's system settings page; the negative button only closes
     * the dialog.
     */
    private fun showPermissionDeniedDialog() {
        DialogUtils.showConfirmDialog(
            this,
            getString(R.string.cast_permission_denied_desc),
            getString(R.string.cast_permission_denied_title),
            getString(R.string.authorize_permission_button_text_set),
            getString(R.string.alert_negative_btn)
        ) { _, _ ->
            Navigator.openAppSettings(this@MainActivity)
        }
    }

    /**
     * Not cancelable, and its single button goes straight to the permission request, so the user
     * must go through the request or the settings page.
     */
    private fun showNotificationPermissionDialog() {
        DialogUtils.showSingleButtonDialog(
            this,
            getString(R.string.mfa_push_permission_tips),
            getString(R.string.mfa_push_permission_title),
            getString(R.string.mfa_push_permission_open),
            false
        ) { _, _ ->
            requestNotificationPermission()
        }
    }

    private fun requestNotificationPermission() {
        // Notification permission is a runtime permission only from API 33, requested here with
        // code 1004; below that, notifications can only be turned on in app settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ToastUtil.requestPermissions(
                this,
                getString(R.string.mfa_push_permission_tips),
                1004,
                "android.permission.POST_NOTIFICATIONS"
            )
        } else {
            Navigator.openAppSettings(this)
        }
    }

    /**
     * Stores the OTP request and tries to show it. If a higher-priority dialog is up or the
     * activity is not resumed, it stays pending until a later render.
     */
    fun enqueueOtpMfa(types: MfaTypeBean) {
        pendingOtpMfa = types
        renderConnectionMfa()
    }

    /**
     * Wires everything that can change the MFA dialog choice to renderConnectionMfa. Notices use
     * launchWhenResumed, so toasts and alerts are held while the activity is not resumed. The
     * pending and state collectors run for the whole lifecycle and rely on the resume guard in
     * renderConnectionMfa. Registration is not recursive, so only this activity's own dialogs are
     * tracked.
     */
    private fun observeMfaDialogs() {
        lifecycleScope.launchWhenResumed {
            val mfaAdapter = VpnMfaAdapter.getInstance()
            mfaAdapter.terminalNotice.collect {
                MfaTerminalNoticeCollector(this@MainActivity, mfaAdapter).emit(it)
            }
        }
        lifecycleScope.launch {
            VpnMfaAdapter.getInstance().pending.collect {
                MfaChallengeCollector(this@MainActivity).emit(it)
            }
        }
        lifecycleScope.launch {
            vpnMfaViewModel.state.collect {
                renderConnectionMfa()
            }
        }
        lifecycleScope.launchWhenResumed {
            vpnMfaViewModel.hostNotices.collect {
                MfaNoticeCollector(this@MainActivity).emit(it)
            }
        }
        // A dialog being destroyed may free the slot for the next one, so each destroy re-renders.
        // This lets a chain of dismiss calls move step by step to the wanted dialog.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                    // Only a plain OTP dialog, one without a VPN request id, consumes the pending
                    // OTP request; a VPN-bound OTP dialog leaves it queued.
                    if (f is OTPVerifyDialogFragment && f.getVpnRequestId() == null) {
                        pendingOtpMfa = null
                    }
                    if (f is OTPVerifyDialogFragment || f is DPOPMfaDialogFragment) {
                        renderConnectionMfa()
                    }
                }
            }, false
        )
        supportFragmentManager.registerFragmentLifecycleCallbacks(MfaFragmentLifecycleCallbacks(this), false)
    }

    /**
     * Makes at most one change per call: it dismisses one dialog or shows one, then stops. The
     * destroy callback calls it again, so it repeats until the shown dialog matches the target.
     * Both dialogs share fixed tags, which is how they are found again.
     */
    internal fun renderConnectionMfa() {
        // showNow after state is saved would throw, so the method waits for the next resume or
        // state change instead.
        if (!mfaHostResumed || supportFragmentManager.isStateSaved || isFinishing) return

        val vpnState = vpnMfaViewModel.state.value
        val otpDialog = supportFragmentManager.findFragmentByTag("OTPVerifyDialogFragment")
            as? OTPVerifyDialogFragment
        val dpopDialog = supportFragmentManager.findFragmentByTag("DPOPMfaDialogFragment")
            as? DPOPMfaDialogFragment
        // One OTPVerifyDialogFragment class serves two roles: without a VPN request id it is a
        // plain OTP prompt, with one it is the VPN connection prompt.
        val active = when {
            otpDialog?.getVpnRequestId() == null && otpDialog != null -> MainMfaDialogTarget.OTP
            otpDialog != null -> MainMfaDialogTarget.VPN
            dpopDialog != null -> MainMfaDialogTarget.DPOP
            else -> MainMfaDialogTarget.NONE
        }
        val hasPendingOtp = pendingOtpMfa != null
        // An open plain OTP dialog is never replaced. While device-key registration is pending or
        // retrying and not completed, only its DPOP prompt may show, and nothing shows when it has
        // no active prompt. Otherwise the order is VPN prompt, then pending OTP, then DPOP. For
        // example, a VPN prompt that arrives while the OTP dialog is open waits until that dialog
        // is destroyed.
        val target = when {
            active == MainMfaDialogTarget.OTP -> active
            vpnState != null && vpnState.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION &&
                (vpnState.isDeviceKeyRegistrationPending || vpnState.registrationRetrying) &&
                !vpnState.finished -> {
                if (vpnState.hasActivePrompt()) MainMfaDialogTarget.DPOP else MainMfaDialogTarget.NONE
            }
            else -> {
                val hasVpn = vpnState != null && vpnState.purpose == VpnMfaPurpose.CONNECTION &&
                    vpnState.hasActivePrompt()
                val hasDpop = vpnState != null &&
                    vpnState.purpose == VpnMfaPurpose.DEVICE_KEY_REGISTRATION &&
                    vpnState.hasActivePrompt()
                when {
                    hasVpn -> MainMfaDialogTarget.VPN
                    hasPendingOtp -> MainMfaDialogTarget.OTP
                    hasDpop -> MainMfaDialogTarget.DPOP
                    else -> MainMfaDialogTarget.NONE
                }
            }
        }
        // Both dialogs open at once: keep the one matching the target and dismiss the other.
        if (otpDialog != null && dpopDialog != null) {
            if (target == MainMfaDialogTarget.DPOP) otpDialog.dismiss() else dpopDialog.dismiss()
            return
        }

        // The open dialog is not the target, so it is dismissed; the wanted one is shown on the
        // render its destroy triggers.
        if (active != MainMfaDialogTarget.NONE && active != target) {
            if (otpDialog != null) {
                otpDialog.dismiss()
                return
            }
            dpopDialog?.dismiss()
            return
        }

        // 同一个 VPN 弹窗对应的请求已变化时先关掉旧弹窗
        if (target == MainMfaDialogTarget.VPN && otpDialog?.getVpnRequestId() != null &&
            (otpDialog.getVpnRequestId() != vpnState?.requestId ||
                otpDialog.getVpnConnectionGeneration() != vpnState?.connectionGeneration)
        ) {
            otpDialog.dismiss()
            return
        }

        // A new dialog is added only when none is showing, so two MFA dialogs are never added by
        // one call.
        if (active == MainMfaDialogTarget.NONE) {
            when (target) {
                MainMfaDialogTarget.OTP -> pendingOtpMfa?.let {
                    OTPVerifyDialogFragment().apply {
                        arguments = bundleOf("get_otp_types" to it)
                    }.showNow(supportFragmentManager, "OTPVerifyDialogFragment")
                }
                MainMfaDialogTarget.VPN -> if (vpnState != null) {
                    val requestId = vpnState.requestId
                    if (requestId != null) {
                        // A VPN request id without a connection generation fails here with
                        // IllegalArgumentException.
                        val generation = requireNotNull(vpnState.connectionGeneration)
                        OTPVerifyDialogFragment().apply {
                            arguments = bundleOf(
                                "vpn_request_id" to requestId,
                                "vpn_connection_generation" to generation
                            )
                        }.showNow(supportFragmentManager, "OTPVerifyDialogFragment")
                    }
                }
                MainMfaDialogTarget.DPOP -> {
                    DPOPMfaDialogFragment()
                        .showNow(supportFragmentManager, "DPOPMfaDialogFragment")
                    // Tells the view model the registration prompt is on screen, once per dialog
                    // shown.
                    vpnMfaViewModel.onRegistrationDialogShown()
                }
                else -> Unit
            }
        }
    }

    /**
     * Only MfaMessageEvent payloads are shown; other payload types and null are ignored. A
     * displayType of "alert" gets a dialog and anything else a toast.
     */
    internal fun showConnectionMfaNotice(payload: MfaEventPayload?) {
        val messageEvent = payload as? MfaMessageEvent ?: return
        val message = buildMessage(messageEvent)
        if (messageEvent.action == "alert") {
            showAlert(message)
        } else {
            ToastUtils.show(Toast.LENGTH_SHORT, message)
        }
    }

    /**
     * The menu badge is refreshed from cached settings, the home card gets the user, and a
     * non-null user triggers a background OTP save.
     */
    private fun onUserInfoChanged(userInfo: UserInfo?) {
        updateMenuHighLight(
            mViewModel.settingInfo.value?.isUpdate() ?: false
        )
        getHomeFragmentOrNull()?.bindUserApplications(userInfo)
        if (userInfo != null) {
            SaveOtp.saveUserInfo(
                userInfo,
                null,
                null
            )
        }
    }

    /**
     * Chooses the guest Wi-Fi dialog after token verification. The dialog mode numbers are 0 for
     * simple, 1 for input and 2 for choose, as used below. When selection is needed, only accounts
     * with a mobile number are offered.
     */
    internal fun onTokenVerified(bean: WifiScanResultBean) {
        val simpleAccounts = ArrayList<WifiScanResultBean.WifiAccount>()
        if (bean.needSelect == true) {
            bean.accounts?.forEach {
                if (!it.mobile.isNullOrEmpty()) {
                    simpleAccounts.add(it)
                }
            }
        }

        // Without cached input types the simple dialog is always shown. With them: a preselected
        // account gives simple, non-empty types plus selectable accounts give choose, non-empty
        // types alone give input, and empty types fall back to simple.
        employeeWifiViewModel.wifiSetting.value?.guestSetting?.inputTypes?.let {
            if (guestWifiViewModel.selectedGuestAccount != null) {
                // 从已授权页面点入，入参为简单授权
                GuestWifiDialogFragment(this, 0).show(
                    supportFragmentManager, "GuestWifiSimple"
                )
            } else if (it.isNotEmpty() && simpleAccounts.size > 0) {
                // The choose and input dialogs are kept in fields so onGuestAuthResponse can close
                // them, and so the country code result in onActivityResult can reach the input
                // one.
                val chooseDialog = GuestWifiDialogFragment(this, 2)
                chooseDialog.setOnDialogListener {
                    jumpChooseCountryCode()
                }
                chooseDialog.show(supportFragmentManager, "GuestWifiChoose")
                guestChooseDialog = chooseDialog
            } else if (it.isNotEmpty()) {
                val inputDialog = GuestWifiDialogFragment(this, 1)
                inputDialog.fromChoose = false
                inputDialog.show(supportFragmentManager, "GuestWifiInput")
                guestInputDialog = inputDialog
                inputDialog.onCountryCodeClick = ValueCallback<Int> { jumpChooseCountryCode() }
            } else {
                GuestWifiDialogFragment(this, 0).show(
                    supportFragmentManager, "GuestWifiSimple"
                )
            }
            return
        }

        GuestWifiDialogFragment(this, 0).show(
            supportFragmentManager, "GuestWifiSimple"
        )
    }

    /**
     * Copies the employee Wi-Fi setting into the guest view model before handling it; a null
     * setting throws at the !!.
     */
    private fun onGuestWifiSettingChanged(bean: WifiSettingBean?) {
        guestWifiViewModel.wifiSetting.value = bean
        performWifiSetting(bean!!)
    }

    /**
     * Caches the setting as guest_wifi_setting. When employee status is 0 it starts the periodic
     * internal IP report and, if EAP-TLS is supported and no certificate is stored, requests one
     * without forcing.
     */
    private fun performWifiSetting(t: WifiSettingBean) {
        TopGoApplication.getGson().toJson(t)
        SdkUtils.bracketTag(TAG)
        AppConfig.getInstance().putObject(t, "guest_wifi_setting")
        t.employeeSetting?.let {
            employeeWifiViewModel.saveCsrInfo(it)
            if (it.status == 0) {
                startReportInternalIp()
            }
            if (it.status == 0
                && it.supportAuthTypes?.contains("eap-tls") == true
            ) {
                val pk12 = mCertRequestSp.getPk12()
                if (pk12.isNullOrEmpty()) {
                    employeeWifiViewModel.applyCert(false)
                }
            }
        }
        // Always refreshes the applied-certificate state and the home notices, even when no
        // employee setting is present.
        guestWifiViewModel.getHasAppliedCert()
        getHomeFragmentOrNull()?.refreshNotifyList()
    }

    /**
     * On success, authSuccess is set before dismissing so the dialog can tell a finished auth from
     * a plain close. Only visible dialogs are dismissed. On failure the stored auth response goes
     * to the shared message handler.
     */
    private fun onGuestAuthResponse(response: BaseResponse<*>) {
        if (response.code == 0) {
            guestInputDialog?.authSuccess = true
            if (guestInputDialog != null && guestInputDialog!!.isVisible) {
                guestInputDialog?.dismiss()
            }
            if (guestChooseDialog != null && guestChooseDialog!!.isVisible) {
                guestChooseDialog?.dismiss()
            }
            ToastUtils.show(
                0,
                getString(R.string.guest_wifi_auth_success)
            )
        } else {
            mViewModel.handleCommonMessage(guestWifiViewModel.authResponse.value as BaseResponse<*>?)
        }
    }

    /**
     * Request code 1002 is matched in onActivityResult, which writes the chosen country code into
     * the open input dialog.
     */
    fun jumpChooseCountryCode() {
        startActivityForResult(Intent(this, LoginV2CountryCodeActivity::class.java), 1002)
    }

    /**
     * 按给定间隔（秒）定时去测(ping)vpn节点
     */
    private fun startRequestVpnListTimer(time: Int) {
        // Guards the recursion as well: a non-positive time never schedules anything.
        if (time <= 0) {
            return
        }
        // Each run posts the next one, so detection repeats every time seconds until the handler
        // is cleared in onDestroy or by a duration change in performSettingInfo. The interval is
        // fixed when scheduled, so a new duration applies only after that clear and restart.
        handler.postDelayed({
            SdkUtils.logInfo(TAG, "refreshVpnLocation by startRequestNodeTcpPingTimer")
            vpnOperator.requestNodeDetection()
            startRequestVpnListTimer(time)
        }, time * 1000L)
    }

    /**
     * Returns the navigation host's primary child fragment only when it is the HomeFragment, so it
     * returns null on any other page or before the host exists. Every home update in this class
     * goes through it and is skipped off the home page.
     */
    internal fun getHomeFragmentOrNull(): HomeFragment? {
        val homeFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        val primaryNavigationFragment = if (homeFragment != null) {
            homeFragment.childFragmentManager.primaryNavigationFragment
        } else {
            null
        }
        return if (primaryNavigationFragment is HomeFragment) {
            primaryNavigationFragment
        } else null
    }

    /**
     * Without an available update, any downloaded APK is deleted. A forced upgrade always shows a
     * dialog without a cancel button. A suggested upgrade needs both isUpdate and isStrong and
     * then shows at most once per day per version. A null bean does nothing.
     */
    private fun setIsNeedUpdate(vpnSettingBean: VpnSettingBean?) {
        vpnSettingBean?.let { bean ->
            if (!bean.isUpdate()) {
                val apkFile: File = UpgradeVersionService.getApkFile(this)
                if (apkFile.exists()) {
                    AppSupport.deleteDir(apkFile)
                }
            }
            updateMenuHighLight(bean.isUpdate())
            if (!bean.isMustUpgrade()) {
                if (!bean.isUpdate() || !bean.isStrong()) {
                    return
                }
                // 建议升级：同一版本当天已提示过就不再弹框
                val newVersion = bean.getVersionStr()
                // The in-process flag short-circuits the stored check once today's prompt is known
                // to be suppressed.
                if (AppSupport.upgraded) {
                    return
                }
                // upgrade.xml holds the date and version of the last recorded prompt.
                val upgradeKv = MMKV.mmkvWithID("upgrade.xml")
                val alertDate = upgradeKv.getString("date", null)
                val alertVersion = upgradeKv.getString("version", null)
                SdkUtils.bracketTag("UpgradePreference")
                // A recorded version different from the new one always allows the prompt.
                // Otherwise, a recorded date equal to today's yyyyMMdd string suppresses it, and
                // the flag is set so later calls return at once.
                if (!TextUtils.isEmpty(alertVersion) && alertVersion != newVersion) {
                    AppSupport.upgraded = false
                } else {
                    if (SimpleDateFormat("yyyyMMdd").format(Date()) == alertDate) {
                        AppSupport.upgraded = true
                        return
                    }
                    AppSupport.upgraded = false
                }
            }
            val title = getString(R.string.upgrade_title)
            val content = bean.getInfo()
            val okButton = getString(R.string.upgrade_confirm)
            val cancelButton = getString(R.string.upgrade_cancel)

            // Cancel is offered only when the upgrade is not forced.
            showUpgradeDialog(
                bean,
                title,
                content,
                okButton,
                cancelButton,
                !bean.isMustUpgrade()
            )
        }
    }

    /**
     * The account badge comes from use_start_password unless the tenant disables passwords. The
     * about badge comes from the given update flag.
     */
    private fun updateMenuHighLight(highLight: Boolean) {
        updateMenu(
            getAccountHighLight(AppConfig.getBoolean("use_start_password")),
            highLight
        )
    }

    private fun getAccountHighLight(
        highLight: Boolean
    ): Boolean {
        val tenantConfig = AppConfig.getInstance().getObject("tenant_config", null)
        // A cached tenant config with passwordDisable true turns the account badge off whatever is
        // passed in.
        if ((tenantConfig as? TenantConfigBean)?.passwordDisable == true) {
            return false
        }
        return highLight
    }

    private fun updateMenu(accountHighLight: Boolean, updateHighLight: Boolean) {
        // The third argument is the number navigateToPage dispatches on; list order does not
        // change it, which is why feedback can sit third in the list and still map to 5.
        val accountItem = HomeMenuItem(
            getString(R.string.home_drawer_menu_item_account),
            R.drawable.ic_menu_account,
            0,
            accountHighLight
        )
        val helpItem = HomeMenuItem(
            getString(R.string.home_drawer_menu_item_help),
            R.drawable.ic_menu_help,
            1
        )
        val authorizeItem = HomeMenuItem(
            getString(R.string.authorize_title),
            R.drawable.ic_menu_auth,
            2,
        )
        val aboutItem = HomeMenuItem(
            getString(
                R.string.home_drawer_menu_item_about,
                getString(com.umeng.umzid.R.string.app_name)
            ),
            R.drawable.ic_menu_about,
            3,
            updateHighLight
        )
        val settingItem = HomeMenuItem(
            getString(R.string.home_drawer_menu_item_setting),
            R.drawable.ic_menu_setting,
            4
        )

        val feedbackItem = HomeMenuItem(
            getString(R.string.about_item_feedback),
            R.drawable.ic_menu_feedback,
            5
        )
        // 按激活码和开关决定是否显示意见反馈菜单
        val feedBackImg = AppConfig.getString("activate_code")
        // Visibility depends on the activation code and the hidden-feedback flag set from feature
        // flags.
        if (FeedbackEntryHelper.isFeedbackVisible(
                feedBackImg,
                mViewModel.isHiddenFeedback
            )
        ) {
            // submitList on a null adapter is skipped, so this must run after initMenu.
            adapter?.submitList(listOf(accountItem, helpItem, feedbackItem, authorizeItem, aboutItem, settingItem))
        } else {
            adapter?.submitList(listOf(accountItem, helpItem, authorizeItem, aboutItem, settingItem))
        }
    }

    /**
     * Code 0 refreshes the certificate state on the home card, code 2 shows the busy toast, and
     * other codes do nothing.
     */
    internal fun performApplyCertResult(code: Int) {
        if (code != 0) {
            if (code == 2) {
                ToastUtils.show(
                    0,
                    getString(R.string.wifi_cert_config_requesting_busy1)
                )
            }
        } else {
            getHomeFragmentOrNull()?.let {
                it.mBinding.layoutNotifyInfo.showWifiCertBanner()
            }
        }
    }

    /**
     * Starts APM when enabled and not started. It then stores the availability settings: the
     * enable flag, detail metric ratio and VPN connect and disconnect timeout thresholds. The
     * reporter is configured only when both interval and maxReport are present.
     */
    internal fun performApmConfigInfo(bean: ApmConfigBean?) {
        if (bean != null) {
            val apmplus = bean.apmplus
            if (apmplus != null && apmplus.enable && !ApmStarter.started) {
                ApmStarter.start()
            }
        }
        if (bean != null) {
            val apmplus = bean.apmplus
            if (apmplus != null && apmplus.enable && !ApmStarter.started) {
                ApmStarter.start()
            }
            val availability = bean.availability
            if (availability != null) {
                // Written to the global store so other code reads it under
                // apm_availability_enable.
                AppConfig.of(4, "Global").putBoolean("apm_availability_enable", availability.enable)
                AppConfig.putInt(availability.vpnDetailMetricRatio, "vpn_detail_metric_ratio")
                val interval = availability.interval
                if (interval != null) {
                    val maxReport = availability.maxReport
                    if (maxReport != null) {
                        // interval and maxReport are converted with toInt, so fractional values
                        // are truncated.
                        ApmCommonUtils.initApmEvents(
                            interval.toInt(),
                            maxReport.toInt(),
                            availability.vpnDetailMetricRatio,
                            availability.enable
                        )
                    }
                }
                AppConfig.putInt(availability.vpnConnectTimeoutThreshold, "vpn_connect_timeout_threshold")
                AppConfig.putInt(availability.vpnDisconnectTimeoutThreshold, "vpn_disconnect_timeout_threshold")
                TargetAccessHelper.INSTANCE.onConfigUpdated(availability)
            }
        }
    }

    /**
     * Applies the default OTP from login. An empty URL clears the stored URI and deletes all OTP
     * rows. A new URL replaces the stored one, deletes the old rows if there were any, and saves
     * the new secret in the background. Finally the OTP card is shown or removed.
     */
    internal fun performDefaultOtp(result: LoginResult) {
        val otpSp = mOtpSp
        // needVerify is stored before anything else, so the card check below and other readers see
        // the current value.
        otpSp.store.encode(otpSp.needVerifyKey, result.needVerify)
        if (TextUtils.isEmpty(result.url)) {
            AppConfig.putString("otp", "")
            mViewModel.viewModelScope.launch {
                delOtpDbData()
            }
        } else {
            val otpLocal = AppConfig.getString("otp", "")
            // result.timestamp is in seconds. For example a server time of 100 s with a local
            // clock at 99,000 ms gives timeDiff +1000 ms, which OTP generation adds to local time.
            // It is also saved for other processes under otp_time_diff.
            OtpGenerator.timeDiff = result.timestamp * 1000L - System.currentTimeMillis()
            SdkUtils.logInfo(TAG, "performDefaultOtp timeDiff=" + OtpGenerator.timeDiff)
            MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).encode("otp_time_diff", OtpGenerator.timeDiff)
            // An unchanged URL does not re-save, so repeated responses do not rewrite the
            // database.
            if (otpLocal != result.url) {
                AppConfig.putString("otp", result.url)
                if (!TextUtils.isEmpty(otpLocal)) {
                    //删除旧的otp
                    delOtpDbData()
                }
                //url不空，更新otp数据
                SaveOtp.saveLocalOtp(ValueCallback<Boolean> {
                    onDefaultOtpApplied(it)
                })
            }
        }

        // The card is removed only when there is no default OTP, no custom OTP and no verification
        // required; otherwise it is added if missing and refreshed.
        if (TextUtils.isEmpty(AppConfig.getString("otp", "")) && mViewModel.customOtpCount <= 0 && !result.needVerify) {//没有default otp & 没有自定义的otp & 不需要验证
            getHomeFragmentOrNull()?.let {
                val otpView = it.mBinding.layoutOtp
                it.mBinding.layoutHome.removeView(otpView)
            }
        } else {
            getHomeFragmentOrNull()?.refreshVpnSwitch()
            getHomeFragmentOrNull()?.refreshOtpLayout()
        }
    }

    /**
     * Deletes every OTP row, including custom ones; failures are logged and swallowed.
     */
    private fun delOtpDbData() {
        try {
            OtpDbHelper.getInstance().deleteAll()
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "[-] failed to delete otp", e)
        }
    }

    fun onDefaultOtpApplied(b: Boolean?) {
        getHomeFragmentOrNull()?.refreshOtpLayout()
    }

    /**
     * When a result is the feedback flag and marked hidden, the hidden flag is set. Only for
     * certain fixed activation codes, compared case-insensitively, are the menu and lab list
     * refreshed straight away.
     */
    internal fun performFlagResultConfig(t: FlagResultListBean?) {
        t?.results?.forEach {
            val isFeedbackFlagAndHidden = it.isFeedbackFlagAndHidden()
            if (isFeedbackFlagAndHidden.first && isFeedbackFlagAndHidden.second) {
                mViewModel.isHiddenFeedback = true
                val code = AppConfig.getString("activate_code")!!
                when (code.lowercase()) {
                    "douyin", "bytedance", "tiktok" -> refreshFeedbackEntryVisibility()
                }
            }
        }
    }

    /**
     * Rebuilds the menu with current badges so the feedback item follows the latest flags, and
     * passes the cached lab list back to the home fragment.
     */
    private fun refreshFeedbackEntryVisibility() {
        val accountHighLight = getAccountHighLight(
            AppConfig.getBoolean("use_start_password")
        )
        updateMenu(
            accountHighLight,
            mViewModel.settingInfo.value?.isUpdate() ?: false
        )
        mViewModel.labList.value?.let {
            getHomeFragmentOrNull()?.bindToolbox(it)
        }
    }

    /**
     * Caches the tenant config even when null, which getAccountHighLight then reads. A signing
     * config is serialized and stored as http_sign_config; a serialization error is logged and the
     * rest still runs.
     */
    internal fun performTenantConfig(config: TenantConfigBean?) {
        AppConfig.getInstance().putObject(config, "tenant_config")
        config?.signingConfig?.let {
            val httpSignKV = mHttpSignKV
            try {
                val json = TopGoApplication.getGson().toJson(it)
                httpSignKV.store.encode("http_sign_config", json.toString())
            } catch (e: Throwable) {
                SdkUtils.logError("http_sign_config", "saveHttpSignConfig error", e)
            }
        }

        updateMenuHighLight(
            mViewModel.settingInfo.value?.isUpdate() ?: false
        )
    }

    /**
     * A null config is ignored; otherwise only the system push setting is acted on.
     */
    internal fun performSdkConfigInfo(config: SdkConfigBean?) {
        config ?: return
        ifCanUseSystemPush(config)
    }

    private fun ifCanUseSystemPush(config: SdkConfigBean) {
        if (config.systemPushEnable) {
            val scope = lifecycleScope
            val applicationContext = TopGoApplication.instance.applicationContext
            val pushInitHandler = PushModule.pushInitHandler
            // 推送只初始化一次
            if (!pushInitHandler.initialized) {
                SdkUtils.logInfo("PushInitHandlerImpl", "init Push")
                // The flag is set before the coroutine starts, so a second call arriving meanwhile
                // does not start push twice.
                pushInitHandler.initialized = true
                scope.launch {
                    pushInitHandler.initPush(applicationContext)
                }
            }

            // The permission dialog appears on every config result while notifications stay off,
            // not just once.
            val notificationEnabled: Boolean =
                NotificationManagerCompat.from(TopGoApplication.instance).areNotificationsEnabled()
            SdkUtils.logInfo(TAG, "notificationEnabled = $notificationEnabled")

            if (!notificationEnabled) {
                // App没有开通通知权限弹框提示
                showNotificationPermissionDialog()
            }
        }
    }

    /**
     * Any sign result, success or not, hides the loading dialog and closes the agreement dialog.
     */
    internal fun performSignResult(t: CommonStringResultBean?) {
        hideLoadingDialog()
        mSignAgreementDialog?.dismiss()
    }

    /**
     * Shows a dialog listing all agreement links. Agreeing signs all keys. A missing link or key
     * list shows nothing, and any earlier dialog is closed first.
     */
    internal fun performResignAgreement(t: AgreementBean) {
        mSignAgreementDialog?.dismiss()
        val signProtocolLink = t.allProtocolLink
        val signProtocolKeys = t.allProtocolKeys
        if (signProtocolLink == null || signProtocolKeys == null) {
            return
        }
        val message =
            getString(R.string.privacy_protocol_prefix) + signProtocolLink + getString(R.string.privacy_protocol_suffix)

        mSignAgreementDialog = DialogUtils.showAgreementDialog(
            this,
            message,
            getString(R.string.privacy_read_tips),
            getString(R.string.wifi_permission_agree), null,
            {
                showLoadingDialog()
                mAgreementViewModel.signAgreement(signProtocolKeys, true)
            }) { _, _ -> }
    }

    /**
     * Stores the cast access key and id for later use; a null config leaves the old values in
     * place.
     */
    private fun performCastConfig(config: CastConfigBean?) {
        config?.let {
            AppConfig.putString("access_key", it.accessKey)
            AppConfig.putString("access_id", it.accessId)
        }

    }

    /**
     * The feedback switch defaults to on: a null list, or one without a feedback entry, or an
     * entry whose enabled is null, all give true.
     */
    internal fun performLabToolStateList(list: List<LabToolStateBean>?) {
        var isOpenFeedback = true
        list?.let {
            val featureFlag = it.firstOrNull { state ->
                state.key == "feedback"
            }
            isOpenFeedback = featureFlag?.enabled ?: true
        }
        FeedbackEntryHelper.feedbackEnabled = isOpenFeedback
        refreshFeedbackEntryVisibility()
    }

    /**
     * Forwards the upload outcome from uploadLog to the server report; null results are dropped.
     */
    internal fun performLogCollectResult(result: UploadLogResultBean?) {
        result?.let {
            mDeviceViewModel.reportLogCollectResult(it)
        }
    }

    private fun onDeviceTicketSettingChanged(t: DeviceTicketSettingBean?) {
        getHomeFragmentOrNull()?.handleDeviceTicket(t)
    }

    /**
     * Needs the home fragment; off the home page the config is not even cached. A config that
     * needs trust and has banner text puts a device_register notice at the top of the notice list;
     * otherwise that notice is removed.
     */
    private fun onTrustedConfigChanged(t: DeviceTrustedConfig?) {
        getHomeFragmentOrNull()?.let {
            if (t != null) {
                AppConfig.getInstance().putObject(t, "device_trusted_config")
            }
            // HTML banner content is used when present; empty content falls back to the default
            // title string.
            if (t != null && t.needTrusted == true && t.dynamicText?.banner != null) {
                val bean = WsNotifyMsgBean()
                bean.id = "device_register"
                if (t.dynamicText?.banner != null) {
                    val content = t.dynamicText?.banner?.content
                    if (!TextUtils.isEmpty(content)) {
                        bean.content = t.dynamicText?.banner?.content
                        bean.textType = "html"
                    } else {
                        bean.content = TopGoApplication.instance.getString(R.string.device_register_notify_title)
                    }
                } else {
                    bean.content = TopGoApplication.instance.getString(R.string.device_register_notify_title)
                }
                bean.type = "device_register"
                bean.link = "corplink://page/trust_device"
                // The notice list is created on first use so the insert below has a list to add
                // to.
                if (it.notifyMessages == null) {
                    it.notifyMessages = ArrayList()
                }
                // Whether the old notice is found depends on how WsNotifyMsgBean defines equality
                // for a bean that only has its id set.
                if (it.notifyMessages?.contains(bean) == true) {
                    it.notifyMessages?.remove(bean)
                }
                it.notifyMessages?.add(0, bean)
            } else {
                val bean = WsNotifyMsgBean()
                bean.id = "device_register"
                if (it.notifyMessages?.contains(bean) == true) {
                    it.notifyMessages?.remove(bean)
                }
            }
            it.refreshNotifyList()
        }
    }

    private fun onCastConfigChanged(config: CastConfigBean) {
        performCastConfig(config)
    }

    /**
     * Result code RESULT_OK with request code 2018 resumes the pending install through
     * mInstallUtil. RESULT_OK with 1002 puts the chosen country code into the guest input dialog.
     * Every result is then passed to vpnOperator, which handles its own request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 2018) {
            mInstallUtil?.install()
        } else if (resultCode == RESULT_OK && requestCode == 1002) {
            val selectedCode = data?.getStringExtra("country_code")
            if (selectedCode != null) {
                val inputDialog = guestInputDialog
                if (inputDialog != null) {
                    SdkUtils.bracketTag(inputDialog.logTag)
                    //将选择的国家码设置到文本框
                    inputDialog.phoneInputLayout?.setCountryCode(selectedCode)
                }
            }
        }

        vpnOperator.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The web socket connects on every start, so server pushes such as log collection resume after
     * returning from the background.
     */
    override fun onStart() {
        super.onStart()
        SdkUtils.logInfo(TAG, "onStart")
        WebSocketManager.getInstance().connect()
    }

    override fun onRestart() {
        super.onRestart()
        SdkUtils.logInfo(TAG, "onRestart")
    }

    /**
     * Hides the MFA host unless the stop comes from a configuration change. It marks the activity
     * as not live only when the whole app is in the background, and stops VPN status polling,
     * which connectVpn starts again.
     */
    override fun onStop() {
        super.onStop()
        if (!this.isChangingConfigurations) {
            ConnectionMfaPrompt.setHostVisible(false)
        }
        //应用进入后台时标记为非活跃
        if (!TopGoApplication.instance.hasStartedActivities()) {
            isLive = false
        }
        vpnOperator.stopStatusQuery()

        getHomeFragmentOrNull()?.let {
            it.vpnSwitchPending = false
        }
    }

    /**
     * Unregisters from the event bus and the network status, and removes every pending handler
     * callback, which stops the node-detection timer.
     */
    public override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        NetworkModule.unregisterNetworkStatusChangedNotIgnoreSameListener(this)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The full home data load, used by onCreate and after a session reset. Each request's result
     * arrives through the observers set up in initViewModel. The final OTP save runs in the view
     * model scope without a dispatcher switch.
     */
    private fun loadData() {
        isVibrateOn = AppSupport.getSettingBoolean(
            "is_vibrate_on",
            false
        )
        mViewModel.getUserInfo()
        mViewModel.getLabList()
        mViewModel.getApps()
        employeeWifiViewModel.getWifiSetting()
        mViewModel.getOtp()
        mMfaPushViewModel.getMfaPushInfo()
        mViewModel.getTenantConfig()
        sdkConfigViewModel.getSdkConfig()
        mCastViewModel.getCastConfig()

        mViewModel.getFeatureFlagConfig()
        mDeviceViewModel.getLabToolState("feedback")
        mDeviceRegisterViewmodel.getTrustedDeviceConfig(false)
        mViewModel.viewModelScope.launch {
            SaveOtp.saveOtp2Db()
        }
    }

    /**
     * SPA is skipped when disabled. Otherwise a stored auth code is checked with the server, and
     * with no code a detection is started; either result comes back through performSpaDetect or
     * performSpaAuth.
     */
    private fun trySpaDetect() {
        //检测点亮开关，没有就直接返回
        if (!AppConfig.getBoolean("activate_spa_enable")) return
        //查看是否有授权码
        val spaToken = mSpaKV.kv.decodeString("key_spa_auth_code", "")

        if (spaToken.isNullOrEmpty()) {
            //发起检测
            spaViewModel.tryDetectSpa()
        } else {
            spaViewModel.tryAuthSpa(spaToken)
        }
    }

    /**
     * Acts only when the server reports SPA enabled and the code is not the one excluded here.
     * With no saved token it opens the knock page from the main page; with one it asks the server
     * to check it.
     */
    internal fun performSpaDetect(resp: KnockBean.response) {
        val data = resp.data
        if (data != null && data.enable && 10110710 != resp.code) {
            //开启了点亮
            //先查看本地sp是否有上一次的授权token，如果没有则进入点亮页面
            val token =
                MMKV.mmkvWithID("spa").decodeString(
                    "key_spa_auth_code",
                    ""
                )
            if (TextUtils.isEmpty(token)) {
                val knockIntent = Intent(this, SpaKnockActivity::class.java)
                knockIntent.putExtra("from_page", "page_main")
                startActivity(knockIntent)
                return
            }
            if (token != null) {
                //本地token有，去服务器校验是否有效
                spaViewModel.tryAuthSpa(token)
            }
        }
    }

    /**
     * Any non-zero code means the saved code was rejected. It is cleared so the next check starts
     * a detection, and the knock page opens. A null response or code 0 does nothing.
     */
    internal fun performSpaAuth(resp: KnockBean.response?) {
        if (resp != null && resp.code != 0) {
            mSpaKV.saveAuthCode("")
            val knockIntent = Intent(this, SpaKnockActivity::class.java)
            knockIntent.putExtra("from_page", "page_main")
            startActivity(knockIntent)
        }
    }

    /**
     * When SPA is enabled it detects now and starts the knock watcher 10 s later. Called from
     * onCreate and after every activation update.
     */
    private fun checkLookSpaDetect() {
        if (AppConfig.getBoolean("activate_spa_enable")) {
            //开启点亮服务，10秒后再触发一次
            TimeoutScheduler.schedule({ SpaStatusChecker.check() }, 10000L)
            spaViewModel.tryDetectSpa()
        }
    }

    /**
     * Polling of the backup domain starts only when backup is enabled and a backup host is stored.
     */
    private fun checkPerformLoopDisasterTolerance() {
        val enableBackupDomain = AppConfig.getBoolean("activate_enable_backup_domain")
        val backupHost = TopGoHost.getBackupHost()
        //开启了容灾模式且有备用域名，才启动巡检
        if (enableBackupDomain) {
            if (backupHost!!.isNotEmpty()) {
                DisasterToleranceManager.startLoopCheck()
            }
        }
    }

    /**
     * Only plain activation codes are matched again with the server; codes stored as http or https
     * URLs are skipped.
     */
    private fun refreshActivateCorp() {
        val activateCode = AppConfig.getString("activate_code")
        if (activateCode != null && activateCode.isNotEmpty() &&
            !activateCode.startsWith("http://") && !activateCode.startsWith("https://")
        ) {
            mActivateViewModel.match(activateCode, false, false)
        }
    }

    /**
     * Stores the host, name, backup domain settings and SPA settings from the activation result
     * into global config. It then re-runs the SPA and backup checks so the new values take effect
     * straight away.
     */
    private fun updateActivateInfo(resp: ActivateInfoBean) {
        AppConfig.putString("activate_host", resp.domain)
        AppConfig.putString("activate_name", resp.name)

        AppConfig.putString("activate_backup_domain", resp.backupDomain)
        AppConfig.of(4, "Global").putBoolean(
            "activate_enable_backup_domain",
            resp.enableBackupDomain
        )
        // A non-numeric SPA port is logged and the old port is kept.
        if (!TextUtils.isEmpty(resp.spaPort)) {
            try {
                AppConfig.putInt(Integer.parseInt(resp.spaPort), "activate_spa_port")
            } catch (e: Exception) {
                SdkUtils.logError(
                    "ActivateActivity",
                    "format spa port error",
                    e
                )
            }
        }
        AppConfig.of(4, "Global").putBoolean("activate_spa_enable", resp.spaEnable)
        if (resp.enableSelfSigned && !TextUtils.isEmpty(resp.cert)) {
            try {
                val cert = resp.cert
                // Keeps the certificate from its BEGIN header on and drops any text before it.
                // Without the header, indexOf gives -1, substring throws, and the error is logged
                // with no certificate stored.
                val headIndex = cert.indexOf("-----BEGIN CERTIFICATE-----")
                AppConfig.putString("self_signed_cert", cert.substring(headIndex))
            } catch (e: Exception) {
                SdkUtils.logError(
                    "ActivateActivity",
                    e.message,
                    e
                )
            }
        }
        //每次更新激活信息都检测是否需要点亮
        checkLookSpaDetect()
        checkPerformLoopDisasterTolerance()
    }

    /**
     * A 50 ms vibration with no delay; the repeat index -1 means the pattern plays once. Skipped
     * when the user turned vibration off.
     */
    fun performVibrate() {
        if (isVibrateOn) {
            mVibrator?.vibrate(longArrayOf(0, 50), -1)
        }
    }

    /**
     * Saves the stored OTP on the IO dispatcher, then refreshes the OTP card on the main thread
     * once the save has finished.
     */
    fun performAdjustOtp() {
        mViewModel.viewModelScope.launch {
            withContext(Dispatchers.IO) {
                SaveOtp.saveOtp2Db()
            }
            withContext(Dispatchers.Main) {
                getHomeFragmentOrNull()?.refreshOtpLayout()
            }
        }
    }

    /**
     * Applies server VPN settings. It stores the VPN status or legacy enable flag, domain,
     * split-only mode, refresh interval, auto-config, sort order and stability values. It starts
     * node detection when VPN is enabled, and marks settings ready for a pending widget launch.
     */
    private fun performSettingInfo(bean: VpnSettingBean?, tgwSetting: ZtnaSettingBean?) {
        SdkUtils.logInfo(
            TAG,
            "performSettingInfo=" + TopGoApplication.getGson().toJson(bean) + ", tgwSetting=" + TopGoApplication.getGson().toJson(tgwSetting)
        )
        // The tenant name and upgrade check run before the null check, so a null bean clears the
        // company name.
        mBinding.tvCompany.text = bean?.tenantName ?: ""
        setIsNeedUpdate(bean)
        if (bean == null) {
            return
        }
        // Passes the server's supported VPN modes and the TGW setting to the router first, so
        // later mode choices see them.
        UnifiedVpnRouter.getInstance(false, false)
            .updateSupportVpnModeState(bean.vpnStatus, bean.vpnSplitOnly, tgwSetting)
        AppConfig.getInstance().putObject(bean.serverVersion, "server_version")
        mViewModel.vpnSplitOnly = bean.vpnSplitOnly
        MMKV.mmkvWithID("setting_pfs").encode("vpn_split_only", bean.vpnSplitOnly)
        if (!TextUtils.isEmpty(bean.vpnDomain)) {
            AppConfig.putString("vpn_domain", bean.vpnDomain)
            val vpnDomain = bean.vpnDomain
            try {
                MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE).encode("vpn_domain", vpnDomain)
            } catch (e: Exception) {
                SdkUtils.logError("qz1", "failed to saveDomain$vpnDomain", e)
            }
        }
        val vpnStatus = bean.vpnStatus
        // vpnStatus -1 marks the older response form that only has vpnEnable; storing -1 makes
        // isVpnEnable fall back to the boolean flag. LiveData is updated only when the stored
        // value changed and the posted value differs, so observers do not fire for an unchanged
        // value.
        if (vpnStatus != -1) {
            val oldStatus = AppSupport.getVpnStatus()
            MMKV.mmkvWithID("setting_pfs").encode("vpn_status", bean.vpnStatus)
            if (oldStatus != bean.vpnStatus) {
                val value = mViewModel.vpnStatus.value
                if (value == null || value != bean.vpnStatus) {
                    mViewModel.vpnStatus.value = bean.vpnStatus
                }
            }
            if (bean.vpnStatus == 0) {
                initVpnOperator()
            }
        } else {
            // 旧版本服务端只返回 vpnEnable
            MMKV.mmkvWithID("setting_pfs").encode("vpn_status", vpnStatus)
            val oldEnable = AppSupport.isVpnEnabled()
            AppSupport.setSettingBoolean("is_vpn_enable", bean.vpnEnable)
            if (oldEnable != bean.vpnEnable && mViewModel.vpnEnable.value != bean.vpnEnable) {
                mViewModel.vpnEnable.value = bean.vpnEnable
            }
            if (bean.vpnEnable) {
                initVpnOperator()
            }
        }
        // Broadcasts to the home-screen widget provider with key_is_otp_on false on every settings
        // update.
        val appContext = TopGoApplication.instance
        if (appContext != null) {
            val widgetIntent = Intent(appContext, CorpLinkAppWidgetProvider::class.java)
            widgetIntent.putExtra("key_is_otp_on", false)
            appContext.sendBroadcast(widgetIntent)
        }
        // Restarts the timer only when the interval changed. For example, going from 30 to 60
        // clears all handler callbacks and schedules a 60 s loop if VPN is enabled; a new value of
        // 0 just stops it.
        val oldDuration = VpnPrefs.getVpnListRefreshDuration()
        SdkUtils.bracketTag(TAG)
        if (bean.getVpnListRefreshDuration() != oldDuration) {
            val duration = bean.getVpnListRefreshDuration()
            try {
                MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE).encode("vpn_list_refresh_duration", duration)
            } catch (e: Exception) {
                SdkUtils.logError("qz1", "failed to saveVpnListRefreshDuration $duration", e)
            }
            handler.removeCallbacksAndMessages(null)
            if (isVpnEnable()) {
                startRequestVpnListTimer(bean.getVpnListRefreshDuration())
            }
        }
        // Auto-config values are copied into VpnLocationPingManager's static fields, which node
        // detection reads afterward.
        val vpnAutoConfig = bean.vpnAutoConfig
        if (vpnAutoConfig != null) {
            VpnLocationPingManager.delayStableEnable = vpnAutoConfig.enableNotRefreshConfigWhenConnecting
            VpnLocationPingManager.cacheEnable = vpnAutoConfig.enableNodeCache
            VpnLocationPingManager.notifyEnable = vpnAutoConfig.enablePopUpNotifier
            VpnLocationPingManager.notifyThreshold = vpnAutoConfig.popUpThresholdMinValue
            VpnLocationPingManager.notifyThresholdPercent = vpnAutoConfig.popUpThresholdMinPercent
            VpnLocationPingManager.popUpFrequency = vpnAutoConfig.popUpFrequency
        }
        val vpnListConfig = bean.vpnListConfig
        if (vpnListConfig != null) {
            MMKV.mmkvWithID("vpn_selected", MMKV.MULTI_PROCESS_MODE).encode("vpn_list_sort_by", vpnListConfig.orderBy)
        }
        LogFormat.appendAndLog(StringBuilder("vpnUdpTestEnabled = "), bean.vpnUdpTestEnabled, TAG)
        MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE).encode("vpn_udp_test_enabled", bean.vpnUdpTestEnabled)
        MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE).encode("vpn_disable_hotspot", bean.vpnDisableHotspot)
        val vpnStableConfig = bean.vpnStableConfig
        if (vpnStableConfig != null) {
            MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE).encode("vpn_delay_metric_high", vpnStableConfig.vpnDelayMetricHigh)
            MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE).encode("vpn_delay_metric_low", vpnStableConfig.vpnDelayMetricLow)
            MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE).encode("active_report_enable", vpnStableConfig.activeReportEnable)
            MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE).encode("vpn_tips_enable", vpnStableConfig.vpnTipEnable)
            MMKV.mmkvWithID("vpn_config", MMKV.MULTI_PROCESS_MODE).encode("show_vpn_metrics_entry", vpnStableConfig.showVpnMetricsEntry)
        }
        // The agreement list is requested only when the server demands a re-sign;
        // performResignAgreement shows the dialog.
        if (bean.mustResign) {
            reqSignAgreement()
        }
        // Set last, after every setting is stored. A widget launch waiting on settingReady then
        // sees settings for the key it recorded in handleEntryIntent.
        val launchViewModel = widgetLaunchViewModel
        launchViewModel.filter = VpnSettingsViewModel.buildCacheKey()
        launchViewModel.loadingLiveData.value = true
    }

    /**
     * The server's Date header gives the clock offset: network time minus local time, stored in
     * memory and for other processes. Settings are applied only when the response carries them.
     */
    internal fun onRefreshSettingAndOtpTime(result: VpnAndTgwSettingResult?) {
        if (result != null) {
            val date = result.netDate
            SdkUtils.logInfo(TAG, "onRefreshSettingAndOtpTime netdate == $date")
            if (date != null) {
                OtpGenerator.timeDiff = date.time - System.currentTimeMillis()
                SdkUtils.logInfo(TAG, "onRefreshSettingAndOtpTime timeDiff == " + OtpGenerator.timeDiff)
                MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).encode("otp_time_diff", OtpGenerator.timeDiff)
            }
            val setting = result.vpnSetting
            if (setting != null) {
                performSettingInfo(setting, result.tgwSetting)
            }
        }
    }

    private fun onRefreshSettingAndOtpTime(response: Response<BaseResponse<VpnSettingBean>>?) {
        if (response != null) {
            val date = response.headers().getDate("date")
            SdkUtils.logInfo(TAG, "onRefreshSettingAndOtpTime netdate == $date")
            if (date != null) {
                OtpGenerator.timeDiff = date.time - System.currentTimeMillis()
                SdkUtils.logInfo(TAG, "onRefreshSettingAndOtpTime timeDiff == " + OtpGenerator.timeDiff)
                MMKV.mmkvWithID("multi_process_kv", MMKV.MULTI_PROCESS_MODE).encode("otp_time_diff", OtpGenerator.timeDiff)
            }
            val body = response.body()
            if (body != null) {
                if (body.code == 0) {
                    mViewModel.settingInfo.value = body.data
                    performSettingInfo(body.data, null)
                    return
                }
                mViewModel.handleNetworkError(ActionError(body.code, body.message, body.action), null, true)
            }
        }
    }

    private fun getMiUserInfo() {
        val miUid = AppConfig.getString("mi_uid", "")
        SdkUtils.logInfo(TAG, "mi Uid = $miUid")
        if (TextUtils.isEmpty(miUid)) {
            val nonceCookie = AppConfig.getInstance().getCookie("nonce")
            val tgcCookie = AppConfig.getInstance().getCookie("TGC2")
            if (nonceCookie != null && tgcCookie != null) {
                mMiCasViewModel.miUserInfoBean.observe(this) { bean: MiUserInfoBean? ->
                    if (bean != null) {
                        SdkUtils.logInfo(TAG, "mi uid = " + bean.uid)
                        AppConfig.putString("mi_uid", bean.uid)
                        AppConfig.putString("mi_auth", bean.auth)
                    }
                }
                mMiCasViewModel.getMiUserInfo(
                    DeviceUtils.getDeviceId(TopGoApplication.instance) + "-2",
                    tgcCookie.value,
                    nonceCookie.value
                )
            }
        }
    }

    private fun performMiRefreshTgc() {}

    /**
     * The push token is reported through the device view model.
     */
    private fun reportPushToken(token: String) {
        mDeviceViewModel.reportDeviceToken(token)
    }

    private fun reqSignAgreement() {
        mAgreementViewModel.getSignAgreementList()
    }

    private fun showUpgradeDialog(
        versionBean: VpnSettingBean,
        title: String,
        content: String,
        okButton: String,
        cancelButton: String,
        showCancel: Boolean
    ) {

        // At most one upgrade dialog per activity instance; the field is never cleared, so later
        // settings updates do not show a second one.
        if (upgradeDialog != null) {
            return
        }
        // Both buttons record the offered version, so the prompt counts as seen whether the user
        // installs or cancels; only the confirm button starts installApk.
        upgradeDialog = DialogUtils.showDialog(
            this,
            content,
            2,
            title,
            okButton,
            if (!showCancel) null else cancelButton,
            showCancel,
            false,
            0,
            0,
            { _, _ ->
                AppSupport.recordUpgrade(versionBean.getVersionStr())
                this@MainActivity.installApk(versionBean)
            }) { _, _ ->
            AppSupport.recordUpgrade(versionBean.getVersionStr())
        }
    }

    /**
     * Enqueues a 15-minute periodic internal IP report, the shortest period WorkManager allows.
     * Failures to get WorkManager or enqueue are logged and not retried.
     */
    private fun startReportInternalIp() {
        try {
            val periodicWorkRequest: PeriodicWorkRequest =
                PeriodicWorkRequest.Builder(ReportInternalIpWorker::class.java, 15, TimeUnit.MINUTES)
                    .build()
            WorkManager.getInstance(TopGoApplication.instance.applicationContext)
                .enqueueUniquePeriodicWork(
                    "report_internal_ip",
                    ExistingPeriodicWorkPolicy.KEEP,
                    periodicWorkRequest
                )
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "start report internal ip failed", e)
        }
    }

}
