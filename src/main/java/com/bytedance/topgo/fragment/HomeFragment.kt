/*
 * Drives the home screen. It builds the view bindings by hand, shows user info, apps, toolbox, the
 * guest Wi-Fi card, the OTP list, a notification strip and a VPN card, and keeps the VPN card in
 * step with connection events. Data arrives from activity-scoped view models through observers,
 * and from EventBus subscribers that run on the main thread while the view exists. Connection
 * state is split between the flags vpnConnecting, vpnConnected and modeSwitching, the view model's
 * isVpnOn, and the card's switch and spinners. connectVpnFromCard puts those into loading, and
 * resetVpnCardLoading, resetVpnCard and markVpnConnected bring them back. Notification entries
 * live in one mutable list, notifyMessages, which several methods edit before pushing it whole to
 * the notify layout.
 */
package com.bytedance.topgo.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.adapter.HomeFeatAdapter
import com.bytedance.topgo.activity.adapter.VpnLineChartAdapter
import com.bytedance.topgo.base.vpn.ConnStatus
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter
import com.bytedance.topgo.base.vpn.VpnConnectionState
import com.bytedance.topgo.base.vpn.VpnLocationPingManager
import com.bytedance.topgo.base.vpn.VpnUtils
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.ztna.ZtnaConnectionNoticeState
import com.bytedance.topgo.base.vpn.ztna.ZtnaSettingManager
import com.bytedance.topgo.base.vpn.ztna.ZtnaUserPreference
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.CertAppliedBean
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.bean.WsNotifyMsgBean
import com.bytedance.topgo.event.VpnConFailEvent
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.DrawableCenterTextView
import com.bytedance.topgo.view.SwitchButton
import com.bytedance.topgo.view.spark.SparkView
import com.bytedance.topgo.viewmodel.DeviceViewModel
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.bytedance.topgo.viewmodel.MfaViewModel
import com.bytedance.topgo.viewmodel.ZtnaNodeViewModel
import com.bytedance.topgo.widget.HomeNotifyInfoLayout
import com.bytedance.topgo.widget.HomeOtpLayout
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppConfig
import unnamed.AppSupport
import unnamed.AppUtils
import unnamed.BaseFragment
import unnamed.BottomSheetClickListener
import unnamed.GuestWifiClickListener
import unnamed.CommonDialog
import unnamed.ConfirmDialogBuilder
import unnamed.ConnectDialogClickListener
import unnamed.DateFormatUtil
import unnamed.DeepLinkRouter
import unnamed.DeleteOtpDialogAction
import unnamed.DensityUtils
import unnamed.FeedbackEntryHelper
import unnamed.DeviceTicketDismissListener
import unnamed.DialogClickHandler
import unnamed.DialogView
import unnamed.DpopKeyStore
import unnamed.DpopRegistration
import unnamed.FixVpnStatusEvent
import unnamed.GuestCardPreference
import unnamed.GuestWifiTipsListener
import unnamed.HomeBinding
import unnamed.HomeFragmentCallback
import unnamed.HomeFragmentDelegate
import unnamed.HomeObserver
import unnamed.ImageLoader
import unnamed.LazyStoreFactory
import unnamed.LoginV2Binding
import unnamed.MfaVerifiedEvent
import unnamed.MultiProcessKv
import unnamed.NonScrollingGridLayoutManager
import unnamed.ObserverAdapter
import unnamed.OtpAddEvent
import unnamed.OtpConfigStore
import unnamed.OtpMigrationParser
import unnamed.OtpResultListener
import unnamed.ProbeRunnable
import unnamed.ProxyDetector
import unnamed.SdkUtils
import unnamed.StatusBarHelper
import unnamed.SwitchClickListener
import unnamed.TelnetChecker
import unnamed.ToastUtils
import unnamed.ScreenUtils
import unnamed.ListUtils
import unnamed.VpnAnimationListener
import unnamed.VpnCardBinding
import unnamed.VpnChartEventKV
import unnamed.VpnConfirmListener
import unnamed.VpnConnectSuccessEvent
import unnamed.VpnConnectionStatusEvent
import unnamed.VpnDelayEvent
import unnamed.VpnDisConnFailedEvent
import unnamed.VpnLocationFactory
import unnamed.VpnLocationLoadEvent
import unnamed.VpnLocationLoadFailedEvent
import unnamed.VpnModeChangeEvent
import unnamed.VpnPrefs
import unnamed.VpnNetworkChangeEvent
import unnamed.VpnNodeChangeEvent
import unnamed.VpnSelectionChangeCallback
import unnamed.VpnSettingsViewModel
import unnamed.VpnStatusEvent
import unnamed.VpnSwitchListener
import unnamed.VpnUserCloseEvent
import unnamed.WidgetVpnConnectRejectedEvent
import unnamed.ZtnaConnectionStatusEvent
import unnamed.HashUtils

/**
 * All UI work assumes onCreateView ran first, since mBinding and mVpnCardBinding are lateinit.
 * refreshOtpLayout, dismissFeedbackPopup and refreshNotifyState check initialization first because
 * they can be reached outside that window.
 */
class HomeFragment : BaseFragment() {
    val logTag: String = "HomeFragment"

    lateinit var mBinding: HomeBinding
    lateinit var mVpnCardBinding: VpnCardBinding

    /**
     * Base string for the notification cache. The MMKV key is getStringMd5 of it, lowercased, and
     * both onViewCreated and onReceiveWsMsg derive it the same way, so reads and writes hit one
     * entry.
     */
    val notifyInfoCacheKey = "notify_info_cache"

    val homeViewModel: HomeViewModel by activityViewModels()
    val guestWifiViewModel: GuestWifiViewModel by activityViewModels()
    val deviceViewModel: DeviceViewModel by activityViewModels()
    val ztnaNodeViewModel: ZtnaNodeViewModel by activityViewModels()
    val vpnStateViewModel: VpnSettingsViewModel by activityViewModels()
    /**
     * Activity-scoped like the other view models but built through a factory producer, so every
     * fragment of the same activity gets the same instance.
     */
    val mfaViewModel: MfaViewModel by activityViewModels(factoryProducer = HomeFragmentDelegate(this, 0))

    val unusedStoreLazy = lazy(LazyStoreFactory(13))
    /**
     * Each lazy store is created on the first access to .value and then reused. Callers cast the
     * value to a concrete store type, for example GuestCardPreference in bindGuestWifiSection or
     * VpnChartEventKV in updateDelayMetrics.
     */
    val guestCardPrefsLazy = lazy(LazyStoreFactory(14))
    val multiProcessKvLazy = lazy(LazyStoreFactory(15))
    val vpnSecurityStoreLazy = lazy(LazyStoreFactory(16))
    val ztnaUserPreferenceLazy = lazy(LazyStoreFactory(17))
    val vpnConfigKvLazy = lazy(LazyStoreFactory(18))
    val vpnChartEventKvLazy = lazy(LazyStoreFactory(19))

    /**
     * Created in setupVpnCard only when the VPN card is available. animateSpeedChart and
     * resetVpnCard reach it through safe calls, so they skip chart updates while it is null.
     */
    var lineChartAdapter: VpnLineChartAdapter? = null

    /**
     * Counts connected status updates. onVpnStatusUpdate reruns the proxy check once the count
     * passes 15, that is on every 16th update, and then resets it to 0.
     */
    var statusFrameCounter: Int = 0

    /**
     * Wall-clock time of the last status update that reached the card. Connected updates arriving
     * within 1000 ms of it are dropped.
     */
    var lastStatusTime: Long? = 0L

    /**
     * One router instance is held for the fragment's lifetime. All status polling, supported-mode
     * checks, disabled-mode checks and selection changes go through it.
     */
    val vpnRouter = UnifiedVpnRouter.getInstance(true, true)

    var vpnEnabled = false

    /**
     * Starts at -1 and is overwritten from AppSupport in onViewCreated. While it is -1,
     * isVpnNotActive and refreshVpnSwitch decide from vpnEnabled instead of the router's supported
     * modes.
     */
    var vpnStatus = -1

    /**
     * Single list behind the notify layout, created on first insert. Push messages, network tips,
     * device-apply and proxy-check entries are added, removed and deduplicated here through the
     * bean's equality, then the whole list is handed to updateNotifyList.
     */
    var notifyMessages: ArrayList<WsNotifyMsgBean>? = null

    /**
     * Shared by the hotspot dialog and the connect-failed dialog. While either one is showing, a
     * call to open the other returns without opening a second dialog.
     */
    var tipsDialog: CommonDialog? = null
    var deviceTicketDialog: CommonDialog? = null

    /**
     * Inflated lazily in showFeedbackPopup and reused until dismissFeedbackPopup sets it and its
     * binding back to null; the next show then inflates a new popup.
     */
    var feedbackPopup: PopupWindow? = null
    var feedbackBinding: DpopKeyStore? = null

    /**
     * Posted on the root view with a 15 s delay each time the feedback popup is shown. Removing it
     * before each post keeps only one hide pending.
     */
    val hideFeedbackRunnable = ProbeRunnable(this, 14)

    // 是否正在连网络
    var vpnConnecting = false

    // 是否 VPN 已连接
    var vpnConnected = false

    /**
     * Built once with a fixed id so that the same entry can be found, added and removed in
     * notifyMessages by refreshProxyCheckNotify and removeProxyCheckNotify.
     */
    var proxyCheckMsg: WsNotifyMsgBean? = null

    /**
     * Holds the delayed error-dialog check started in onVpnConnFailed. Every new connect, success,
     * failure or disconnect cancels it, so a dialog from an earlier attempt cannot appear later.
     */
    var connectJob: Job? = null

    /**
     * Countdown job started by startDisableCountdown. It is cancelled on every restart and in
     * onPause, so at most one countdown ticks at a time.
     */
    var vpnRetryJob: Job? = null

    /**
     * When set, onVpnConnSuccess opens this URI with ACTION_VIEW once and then clears it.
     */
    var redirectSource: String? = null

    var unusedHolder: DialogView? = null

    var vpnSwitchPending = false

    /**
     * Set while switchVpnSelection waits for the router. The mode, node, connect and disconnect
     * result handlers clear it, and while it is set further selections are ignored.
     */
    var modeSwitching = false

    companion object {
        /**
         * Formats a byte count with one decimal, rounded away from zero. 1536.0 gives 1536/1024 =
         * 1.5, so "1.5K". 1048577.0 gives 1.0000009, which rounds up to "1.1M". Exactly 1024.0 is
         * not above the K threshold and prints "1024B". Values at or below 1024 are truncated to
         * an integer, so 0.0 prints "0B".
         */
        @JvmStatic
        fun formatTraffic(value: Double): String {
            return when {
                value > 1048576.0 -> {
                    val result = BigDecimal(value / 1048576).setScale(1, RoundingMode.UP).toString()
                    "${result}M"
                }

                value > 1024.0 -> {
                    val result = BigDecimal(value / 1024).setScale(1, RoundingMode.UP).toString()
                    "${result}K"
                }

                else -> "${value.toInt()}B"
            }
        }
    }

    /**
     * Inflates the layout and builds HomeBinding, with its nested guest-card binding, by looking
     * up each view by id. Any missing id throws a NullPointerException naming the resource, so a
     * layout mismatch fails here rather than at first use.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null root, so no layout params come from container. The returned
        // ConstraintLayout is attached by the fragment framework.
        val rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_home, null, false)
        val ivBg = ViewBindings.findChildViewById<ImageView>(rootView, R.id.iv_bg)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.iv_bg)))
        val ivHead = ViewBindings.findChildViewById<ImageView>(rootView, R.id.iv_head)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.iv_head)))
        val ivScan = ViewBindings.findChildViewById<ImageView>(rootView, R.id.iv_scan)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.iv_scan)))
        val layoutApps = ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.layout_apps)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.layout_apps)))
        val guestCard = ViewBindings.findChildViewById<View>(rootView, R.id.layout_guest_card)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.layout_guest_card)))

        // Guest card fields are looked up inside guestCard rather than rootView, so only views of
        // the included card are matched.
        val btnGuestWifiApply = ViewBindings.findChildViewById<TextView>(guestCard, R.id.btn_guest_wifi_apply)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.btn_guest_wifi_apply)))
        val ivCopyPassword = ViewBindings.findChildViewById<ImageView>(guestCard, R.id.iv_copy_password)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.iv_copy_password)))
        val ivGuestWifiTips = ViewBindings.findChildViewById<ImageView>(guestCard, R.id.iv_guest_wifi_tips)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.iv_guest_wifi_tips)))
        val layoutGuestWifiPwd = ViewBindings.findChildViewById<ConstraintLayout>(guestCard, R.id.layout_guest_wifi_pwd)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.layout_guest_wifi_pwd)))
        val spaceBottom = ViewBindings.findChildViewById<Space>(guestCard, R.id.space_bottom)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.space_bottom)))
        val tvExpire = ViewBindings.findChildViewById<TextView>(guestCard, R.id.tv_expire)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.tv_expire)))
        val tvGuestWifiAccount = ViewBindings.findChildViewById<AppCompatTextView>(guestCard, R.id.tv_guest_wifi_account)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.tv_guest_wifi_account)))
        // The result is discarded: this lookup, like the other unassigned ones, only enforces that
        // the view exists in the layout.
        ViewBindings.findChildViewById<TextView>(guestCard, R.id.tv_guest_wifi_account_label)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.tv_guest_wifi_account_label)))
        val tvGuestWifiPwd = ViewBindings.findChildViewById<AppCompatTextView>(guestCard, R.id.tv_guest_wifi_pwd)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.tv_guest_wifi_pwd)))
        ViewBindings.findChildViewById<TextView>(guestCard, R.id.tv_guest_wifi_pwd_label)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.tv_guest_wifi_pwd_label)))
        ViewBindings.findChildViewById<TextView>(guestCard, R.id.tv_guest_wifi_title)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.tv_guest_wifi_title)))
        val tvShow = ViewBindings.findChildViewById<TextView>(guestCard, R.id.tv_show)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.tv_show)))
        val tvStatus = ViewBindings.findChildViewById<TextView>(guestCard, R.id.tv_status)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.tv_status)))
        val tvWifiName = ViewBindings.findChildViewById<AppCompatTextView>(guestCard, R.id.tv_wifi_name)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.tv_wifi_name)))
        val vLine = ViewBindings.findChildViewById<View>(guestCard, R.id.v_line)
            ?: throw NullPointerException("Missing required view with ID: ".plus(guestCard.resources.getResourceName(R.id.v_line)))
        // The guest card is bound from its own sub-views and is later reached as
        // mBinding.layoutGuestCard. The cast requires the included root to be a ConstraintLayout.
        val guestCardBinding = LoginV2Binding(
            guestCard as ConstraintLayout, btnGuestWifiApply, ivCopyPassword, ivGuestWifiTips,
            layoutGuestWifiPwd, spaceBottom, tvExpire, tvGuestWifiAccount, tvGuestWifiPwd, tvShow,
            tvStatus, tvWifiName, vLine
        )

        val layoutHome = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.layout_home)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.layout_home)))
        val layoutNotifyInfo = ViewBindings.findChildViewById<HomeNotifyInfoLayout>(rootView, R.id.layout_notify_info)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.layout_notify_info)))
        val layoutOtp = ViewBindings.findChildViewById<HomeOtpLayout>(rootView, R.id.layout_otp)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.layout_otp)))
        val layoutToolbar = ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.layout_toolbar)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.layout_toolbar)))
        val layoutToolbox = ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.layout_toolbox)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.layout_toolbox)))
        val rvApps = ViewBindings.findChildViewById<RecyclerView>(rootView, R.id.rv_apps)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.rv_apps)))
        val rvToolbox = ViewBindings.findChildViewById<RecyclerView>(rootView, R.id.rv_toolbox)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.rv_toolbox)))
        val spaceTop = ViewBindings.findChildViewById<Space>(rootView, R.id.space_top)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.space_top)))
        ViewBindings.findChildViewById<TextView>(rootView, R.id.tv_app_title)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.tv_app_title)))
        val tvEmail = ViewBindings.findChildViewById<TextView>(rootView, R.id.tv_email)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.tv_email)))
        val tvHiredate = ViewBindings.findChildViewById<TextView>(rootView, R.id.tv_hiredate)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.tv_hiredate)))
        val tvShowAllApps = ViewBindings.findChildViewById<TextView>(rootView, R.id.tv_show_all_apps)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.tv_show_all_apps)))
        val tvTips = ViewBindings.findChildViewById<DrawableCenterTextView>(rootView, R.id.tv_tips)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.tv_tips)))
        ViewBindings.findChildViewById<TextView>(rootView, R.id.tv_toolbox_title)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.tv_toolbox_title)))
        val tvWelcome = ViewBindings.findChildViewById<TextView>(rootView, R.id.tv_welcome)
            ?: throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(R.id.tv_welcome)))

        val root = rootView as ConstraintLayout
        mBinding = HomeBinding(
            root, ivBg, ivHead, ivScan, layoutApps, guestCardBinding, layoutHome,
            layoutNotifyInfo, layoutOtp, layoutToolbar, layoutToolbox, rvApps, rvToolbox,
            spaceTop, tvEmail, tvHiredate, tvShowAllApps, tvTips, tvWelcome
        )
        return root
    }

    /**
     * Sets up the screen in a fixed order. It applies status bar padding, click handlers and bus
     * registration, then renders whatever the view models already hold before attaching observers.
     * After that it restores cached notifications, builds the VPN card and picks its layout, and
     * finally wires the OTP and notify callbacks and the fragment result listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkUtils.logInfo(logTag, "onViewCreated")
        StatusBarHelper.initStatusBar(activity)
        (mBinding.layoutToolbar.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            StatusBarHelper.getStatusBarHeight(TopGoApplication.instance)
        mBinding.ivScan.setOnClickListener(BottomSheetClickListener(this, 1))
        mBinding.ivHead.setOnClickListener(BottomSheetClickListener(this, 2))

        // Registered here and unregistered in onDestroyView, so bus events are handled only while
        // the view exists.
        EventBus.getDefault().register(this)

        // 绑定缓存
        homeViewModel.labList.value?.let { bindToolbox(it) }
        homeViewModel.appList.value?.let { bindAppList(it) }
        homeViewModel.userInfo.value?.let { bindUserApplications(it) }
        guestWifiViewModel.hasAppliedCert.value?.let { bindCertState(it) }

        // Each observer wraps a HomeObserver bound to this fragment and an index. The current
        // values were already rendered from .value just above.
        homeViewModel.labList.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 0)))
        homeViewModel.appList.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 1)))
        homeViewModel.vpnEnable.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 2)))
        homeViewModel.vpnStatus.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 3)))
        ztnaNodeViewModel.ztnaNodeList.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 4)))

        // Name, email and avatar come from stored config keys. A null name is passed straight into
        // the welcome format string.
        val user = AppConfig.getString("ur_full", null)
        val email = AppConfig.getString("ur_email", null)
        val avatar = AppConfig.getString("avatar_link", null)
        mBinding.tvWelcome.text = getString(R.string.home_welcome, user)
        mBinding.tvEmail.text = email
        ImageLoader.with(this).loadCircleImage(mBinding.ivHead, avatar)

        // 读取缓存
        val cacheKey = HashUtils.getStringMd5(notifyInfoCacheKey).lowercase(Locale.ROOT)
        // Runs in the view model's scope, whose default dispatcher is the main thread, so mBinding
        // can be touched here. A missing or empty cache skips parsing, and a parse failure is
        // logged and leaves the list unchanged.
        homeViewModel.viewModelScope.launch {
            val cached = MMKV.defaultMMKV().decodeString(cacheKey)
            if (!cached.isNullOrEmpty()) {
                try {
                    val listType = object : TypeToken<ArrayList<WsNotifyMsgBean>>() {}.type
                    val messages: ArrayList<WsNotifyMsgBean>? =
                        TopGoApplication.getGson().fromJson(cached, listType)
                    // A JSON null yields a null list. The existing notifyMessages is then kept and
                    // still pushed to the layout.
                    if (messages != null) {
                        notifyMessages = messages
                    }
                    mBinding.layoutNotifyInfo.updateNotifyInfos(notifyMessages)
                } catch (e: Exception) {
                    SdkUtils.logError(logTag, "load notify info cache error", e)
                }
            }
        }

        // banner
        homeViewModel.banner.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 5)))
        homeViewModel.banner_2

        homeViewModel.otpAddResult.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 6)))
        guestWifiViewModel.hasAppliedCert.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 7)))
        guestWifiViewModel.mApplyResult.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 8)))
        // Bound to viewLifecycleOwner, so this observer stops when the view is destroyed rather
        // than with the fragment.
        mfaViewModel.mfaTypeBean.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 9)))

        // VPN 卡片
        val vpnCard = LayoutInflater.from(activity).inflate(R.layout.layout_vpn_card, mBinding.layoutHome, false)
        val ivDelayStatus = ViewBindings.findChildViewById<ImageView>(vpnCard, R.id.iv_delay_status)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.iv_delay_status)))
        val ivDelayTipsStatus = ViewBindings.findChildViewById<ImageView>(vpnCard, R.id.iv_delay_tips_status)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.iv_delay_tips_status)))
        val ivVpnAuto = ViewBindings.findChildViewById<ImageView>(vpnCard, R.id.iv_vpn_auto)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.iv_vpn_auto)))
        val ivVpnNode = ViewBindings.findChildViewById<ImageView>(vpnCard, R.id.iv_vpn_node)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.iv_vpn_node)))
        val layoutBg = ViewBindings.findChildViewById<LinearLayout>(vpnCard, R.id.layout_bg)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.layout_bg)))
        val layoutDelayStatus = ViewBindings.findChildViewById<LinearLayout>(vpnCard, R.id.layout_delay_status)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.layout_delay_status)))
        ViewBindings.findChildViewById<ConstraintLayout>(vpnCard, R.id.layout_time)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.layout_time)))
        val pbLeft = ViewBindings.findChildViewById<ProgressBar>(vpnCard, R.id.pb_left)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.pb_left)))
        val pbRight = ViewBindings.findChildViewById<ProgressBar>(vpnCard, R.id.pb_right)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.pb_right)))
        val switchVpn = ViewBindings.findChildViewById<SwitchButton>(vpnCard, R.id.switch_vpn)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.switch_vpn)))
        val tvVpnDownload = ViewBindings.findChildViewById<TextView>(vpnCard, R.id.tv_vpn_download)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.tv_vpn_download)))
        val tvVpnDuration = ViewBindings.findChildViewById<TextView>(vpnCard, R.id.tv_vpn_duration)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.tv_vpn_duration)))
        ViewBindings.findChildViewById<TextView>(vpnCard, R.id.tv_vpn_duration_title)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.tv_vpn_duration_title)))
        val tvVpnMode = ViewBindings.findChildViewById<TextView>(vpnCard, R.id.tv_vpn_mode)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.tv_vpn_mode)))
        val tvVpnNetSetting = ViewBindings.findChildViewById<TextView>(vpnCard, R.id.tv_vpn_net_setting)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.tv_vpn_net_setting)))
        ViewBindings.findChildViewById<TextView>(vpnCard, R.id.tv_vpn_title)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.tv_vpn_title)))
        ViewBindings.findChildViewById<TextView>(vpnCard, R.id.tv_vpn_transform)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.tv_vpn_transform)))
        val tvVpnUpload = ViewBindings.findChildViewById<TextView>(vpnCard, R.id.tv_vpn_upload)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.tv_vpn_upload)))
        val vBgLine = ViewBindings.findChildViewById<View>(vpnCard, R.id.v_bg_line)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.v_bg_line)))
        val vChart = ViewBindings.findChildViewById<SparkView>(vpnCard, R.id.v_chart)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.v_chart)))
        val vVpnSet = ViewBindings.findChildViewById<ConstraintLayout>(vpnCard, R.id.v_vpn_set)
            ?: throw NullPointerException("Missing required view with ID: ".plus(vpnCard.resources.getResourceName(R.id.v_vpn_set)))
        // The card is inflated against layoutHome only for its layout params and is not attached
        // here; setupVpnCard inserts it at index 1 or 2.
        mVpnCardBinding = VpnCardBinding(
            vpnCard as ConstraintLayout, ivDelayStatus, ivDelayTipsStatus, ivVpnAuto, ivVpnNode,
            layoutBg, layoutDelayStatus, pbLeft, pbRight, switchVpn, tvVpnDownload, tvVpnDuration,
            tvVpnMode, tvVpnNetSetting, tvVpnUpload, vBgLine, vChart, vVpnSet
        )

        // Read once here. refreshVpnSwitch and isVpnNotActive later rely on these cached values.
        vpnStatus = AppSupport.getVpnStatus()
        vpnEnabled = AppSupport.isVpnEnabled()

        SdkUtils.logInfo(logTag, "mVpnEnable: $vpnEnabled, mVpnStatus: $vpnStatus")

        // With a known status, the card is shown when the router supports at least one mode; with
        // -1, it depends only on vpnEnabled.
        if (vpnStatus != -1) {
            val supportVpnModes = vpnRouter.supportVpnMode
            SdkUtils.logInfo(logTag, "supportVpnModes: $supportVpnModes")
            setupVpnCard(supportVpnModes.isNotEmpty())
        } else {
            setupVpnCard(vpnEnabled)
        }

        val otpLayout = mBinding.layoutOtp
        // refreshOtpList is launched on the main dispatcher in GlobalScope, so it is not tied to
        // the view lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            otpLayout.refreshOtpList()
        }

        // OTP 绑定监听
        mBinding.layoutOtp.setOnMoreClickListener(HomeFragmentCallback(this, 0))
        mBinding.layoutOtp.setOnDeleteClickListener(HomeFragmentCallback(this, 1))
        mBinding.layoutOtp.setOnNeedVerifyListener(HomeFragmentCallback(this, 2))
        mBinding.layoutNotifyInfo.setOnInstallCertListener(HomeFragmentCallback(this, 3))
        mBinding.layoutNotifyInfo.setOnZtnaReconnectListener(HomeFragmentDelegate(this, 1))

        // Registered on the activity's fragment manager, so results set by other fragments of the
        // activity reach these listeners while this view is alive.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            "get_otp_verified",
            viewLifecycleOwner,
            OtpResultListener(this, 0)
        )

        requireActivity().supportFragmentManager.setFragmentResultListener(
            "get_otp_dismissed",
            viewLifecycleOwner,
            OtpResultListener(this, 1)
        )

        // Pending URL and MFA flags feed refreshNotifyState, which may start a connection for a
        // pending request.
        vpnStateViewModel.selectedHostLiveData.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 10)))
        vpnStateViewModel.loadingLiveData.observe(viewLifecycleOwner, ObserverAdapter(7, HomeObserver(this, 11)))
    }

    /**
     * Each resume re-syncs with the VPN side. It refreshes router status, restarts the disable
     * countdown, refreshes ZTNA status when proxy is enabled and requests registration. It then
     * re-evaluates network state, the loading UI and any pending connection.
     */
    override fun onResume() {
        super.onResume()
        val routerRef = vpnRouter

        routerRef.refreshVpnConnectionStatus()
        startDisableCountdown()

        if ((ztnaUserPreferenceLazy.value as ZtnaUserPreference).proxyEnable == true) {
            routerRef.refreshZtnaConnectionStatus(false)
        }

        runCatching {
            SdkUtils.logInfo("DPoP", "registration requested: source=home_resume")
        }
        // The log call is wrapped in runCatching, so an exception from logging does not prevent
        // the registration request.
        DpopRegistration.scheduleRegistration(false, false)

        SdkUtils.logInfo(logTag, "onResume")

        val isNetworkConnected = TelnetChecker.isNetworkAvailable(TopGoApplication.instance)

        SdkUtils.logInfo(logTag, "hasNetwork: $isNetworkConnected")

        // updateNetworkState either resets the card and stops polling, or runs fixVpnStatus and
        // restarts polling, depending on connectivity.
        updateNetworkState(isNetworkConnected)

        // A connection started for a selected URL may still be in progress when the view resumes.
        // The switch is shown checked and disabled with the right spinner, so it cannot be toggled
        // mid-connect.
        if (vpnStateViewModel.selectedUrl != null && routerRef.isConnecting) {
            vpnConnecting = true
            (mVpnCardBinding.switchVpn as SwitchButton).setCheckedNoEvent(true)
            (mVpnCardBinding.switchVpn as SwitchButton).isEnabled = false
            (mVpnCardBinding.pbRight as ProgressBar).visibility = View.VISIBLE
        }

        // Runs last, so the card state set above is settled before a pending URL connection can
        // begin.
        refreshNotifyState()
    }

    /**
     * Re-pushes the in-memory notification list and VPN state each time the fragment starts, since
     * bus handlers may have changed them while it was stopped.
     */
    override fun onStart() {
        super.onStart()
        mBinding.layoutNotifyInfo.updateNotifyInfos(notifyMessages)
        mBinding.layoutNotifyInfo.performVpnKickOutEvent(homeViewModel.isVpnOn)
    }

    /**
     * Stops the countdown, hides every OTP code and dismisses the feedback popup, so none of them
     * keeps running or showing while paused.
     */
    override fun onPause() {
        super.onPause()

        vpnRetryJob?.cancel()

        val otpLayout = mBinding.layoutOtp
        otpLayout.showOtp = false
        (otpLayout.mBinding.statusText as TextView).visibility = View.GONE
        (otpLayout.mBinding.statusIcon as ImageView).visibility = View.VISIBLE
        val otpList = otpLayout.otpList
        // Items and adapter are only touched when the list is non-empty; the status text and icon
        // are switched either way.
        if (otpList.size > 0) {
            for (item in otpList) {
                (item as OTPBean).otpShow = false
            }
            otpLayout.mAdapter.updateData(otpLayout.otpList, otpLayout.showOtp)
            otpLayout.resetTimer()
        }

        dismissFeedbackPopup()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        dismissFeedbackPopup()
    }

    /**
     * Builds a new dialog on each call. The close button's listener receives the dialog together
     * with a GuestWifiTipsListener that holds the account name and the QR flag.
     */
    fun showGuestWifiTips(accountName: String?, showBindQrCode: Boolean) {
        // Uses activity!!, so this must only be called while the fragment is attached.
        val activity: Context = activity!!

        val tipsListener = GuestWifiTipsListener(showBindQrCode, accountName, this)

        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView = inflater.inflate(R.layout.dialog_guest_wifi_tips, null)

        val alertDialog = AlertDialog.Builder(activity, R.style.AlertDialog)
            .apply {
                setView(dialogView)
            }
            .create()
            .apply {
                setCanceledOnTouchOutside(true)
                show()

                // The dialog width is 80% of the screen width, for example 1080 px gives 864 px,
                // with height wrapping its content.
                val width = (ScreenUtils.getScreenWidth(activity) * 0.8f).toInt()

                window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                window!!.setBackgroundDrawableResource(android.R.color.transparent)
            }

        dialogView.findViewById<Button?>(R.id.btn_close)?.setOnClickListener(
            SwitchClickListener(
                25,
                tipsListener,
                alertDialog
            )
        )
    }

    /**
     * Reconciles the card with the router's actual state. It returns at once when VPN is inactive,
     * reports any auto-disconnect reason, and returns again while a connect is in progress. It
     * then reads the current status and either resets the card or marks it connected and restarts
     * polling. Any exception stops polling and resets the card.
     */
    fun fixVpnStatus() {
        SdkUtils.logInfo(logTag, "isVpnNotActive = ${isVpnNotActive()}")
        if (isVpnNotActive()) {
            return
        }

        // The auto-disconnect record lives in the multi-process store; a type of 0 means there is
        // nothing to report.
        val autoDisconnectType = MMKV.mmkvWithID("multi_process_kv").decodeInt("auto_disconnect_type")
        if (autoDisconnectType != 0) {
            val autoDisconnectTime = MMKV.mmkvWithID("multi_process_kv").decodeLong("auto_disconnect_time")

            // A toast appears only if the record is under 86,400,000 ms (24 hours) old. Types
            // other than 1, 2 and 3 show nothing.
            if (System.currentTimeMillis() - autoDisconnectTime < 86400000L) {
                when (autoDisconnectType) {
                    1 -> {
                        ToastUtils.show(R.string.auto_disconnect_idle)
                    }
                    2 -> {
                        ToastUtils.show(R.string.auto_disconnect_overtime)
                    }
                    3 -> {
                        ToastUtils.show(R.string.auto_disconnect_intranet)
                    }
                }
            }

            MMKV.mmkvWithID("multi_process_kv").encode("auto_disconnect_type", 0)
            MMKV.mmkvWithID("multi_process_kv").encode("auto_disconnect_time", 0L)
        }
        // Checked after the auto-disconnect record, so that toast still appears while a connect is
        // in flight.
        if (vpnRouter.isConnecting) {
            SdkUtils.logInfo(logTag, "fixVpnStatus isVpnConnecting=${vpnRouter.isConnecting}")
            return
        }
        try {
            // Binds the router to its service through the activity before reading status; skipped
            // when detached.
            activity?.let { vpnRouter.bindServiceIfNeed(it) }

            val currentStatus = vpnRouter.currentStatus

            // Only ConnStatusSuccess counts as connected. A null status or entity is treated as
            // disconnected.
            val isConnected: Boolean = currentStatus?.entity?.status == ConnStatus.ConnStatusSuccess
            SdkUtils.logInfo(logTag, "fixVpnStatus isConnected=$isConnected currentStatus=$currentStatus")

            homeViewModel.setVpnOn(isConnected)

            // Zeroes the counters, which formatTraffic(0.0) shows as "0B", and stops polling
            // before resetting the card.
            if (!isConnected) {
                mVpnCardBinding.tvVpnDuration.text = "00:00:00"
                mVpnCardBinding.tvVpnUpload.text = formatTraffic(0.0)
                mVpnCardBinding.tvVpnDownload.text = formatTraffic(0.0)
                vpnRouter.stopStatusQuery()
                resetVpnCard()
                return
            }

            // Without network the card is left as it is; updateNetworkState handles the offline
            // case.
            if (TelnetChecker.isNetworkAvailable(TopGoApplication.instance)) {
                vpnRouter.startStatusQuery()
                markVpnConnected()
            }
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "fixVpnStatus error", e)
            vpnRouter.stopStatusQuery()
            resetVpnCard()
        }
    }

    /**
     * Sticky: the event is removed first so it is handled once even if the fragment registers
     * again. modeSwitching is cleared on every delivery, including null.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onVpnNodeChange(event: VpnNodeChangeEvent?) {
        EventBus.getDefault().removeStickyEvent(VpnNodeChangeEvent::class.java)
        hideProgressDialog()
        modeSwitching = false
        if (event != null) {
            homeViewModel.setCurrentVpnNode(VpnPrefs.getNode())
            val success = event.success
            ToastUtils.show(if (success) R.string.home_vpn_node_change_success else R.string.home_vpn_node_change_failed)
            (activity as MainActivity).performVibrate()

            // A failed node change also resets the card; a success keeps the current card state.
            if (!success) {
                resetVpnCard()
            }
        }
    }

    /**
     * Disconnect notices are ignored in proxy mode. Otherwise all connect bookkeeping is cleared
     * and the card reset. The notify layout and the countdown are refreshed in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnConnectionStatus(event: VpnConnectionStatusEvent) {
        if (event.disconnected && resolveVpnProtocol() != FinalVpnProtocol.PROXY) {
            connectJob?.cancel()
            VpnSettingsViewModel.clearSelectedUrl(vpnStateViewModel)
            hideProgressDialog()
            modeSwitching = false
            vpnConnecting = false
            resetVpnCardLoading()
            resetVpnCard()
            homeViewModel.setVpnOn(false)
        }
        mBinding.layoutNotifyInfo.performVpnKickOutEvent(homeViewModel.isVpnOn)
        startDisableCountdown()
    }

    /**
     * After MFA verification the location list is reloaded, and the ZTNA node list too when proxy
     * is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDpopRefreshVpnList(event: MfaVerifiedEvent) {
        runCatching {
            SdkUtils.logInfo("DPoP", "vpn list refresh event: source=mfa_verified, action=received")
        }
        vpnRouter.refreshVpnLocation()

        if ((ztnaUserPreferenceLazy.value as ZtnaUserPreference).proxyEnable == true) {
            ztnaNodeViewModel.refreshNodes()
        }
    }

    /**
     * Lets other components trigger fixVpnStatus through the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFixVpnStatusUpdate(event: FixVpnStatusEvent) {
        fixVpnStatus()
    }

    /**
     * Clears the same connect bookkeeping as a failure, then calls fixVpnStatus to sync the switch
     * and polling. Only after that does it write this event's duration and traffic figures and
     * start the chart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnConnSuccess(event: VpnConnectSuccessEvent) {
        connectJob?.cancel()
        VpnSettingsViewModel.clearSelectedUrl(vpnStateViewModel)
        hideProgressDialog()
        modeSwitching = false
        vpnConnecting = false

        SdkUtils.logInfo(logTag, "onVpnConnSuccess = $event")
        fixVpnStatus()
        resetVpnCardLoading()
        mBinding.layoutNotifyInfo.resetVpnEventView()
        mVpnCardBinding.tvVpnDuration.text = event.duration
        val upload = event.uploadBytes
        mVpnCardBinding.tvVpnUpload.text = formatTraffic(upload)
        val download = event.downloadBytes
        mVpnCardBinding.tvVpnDownload.text = formatTraffic(download)
        homeViewModel.setVpnOn(true)
        (mVpnCardBinding.vChart as SparkView).setBackgroundColor(Color.WHITE)
        mVpnCardBinding.vBgLine.visibility = View.GONE
        mVpnCardBinding.layoutBg.setBackgroundResource(R.drawable.bg_vpn_line_on)
        // The combined upload plus download total is queued as a chart sample; animateSpeedChart
        // polls it.
        homeViewModel.vpnQpsQueue.offer((upload + download).toFloat())
        vpnConnected = true
        animateSpeedChart()
        // The redirect opens only after a successful connect and is cleared afterwards, so it
        // fires once.
        if (!TextUtils.isEmpty(redirectSource)) {
            SdkUtils.logInfo(logTag, "mRedirectSource = $redirectSource")
            activity?.let { activity ->
                redirectSource?.let { source ->
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(source)
                        )
                    )
                }
            }
            redirectSource = null
        }
        // In Auto mode the icon of the node actually in use is shown, or hidden when the router
        // reports none yet.
        if ("Auto" == homeViewModel.currentVpnNode) {
            val currentDot = getCurrentDotBean()
            mVpnCardBinding.ivVpnAuto.setImageResource(R.drawable.ic_vpn_node_auto)
            mVpnCardBinding.ivVpnAuto.visibility = View.VISIBLE
            mVpnCardBinding.ivVpnNode.visibility = if (currentDot == null) View.GONE else View.VISIBLE
            ImageLoader.with(this).loadImage(mVpnCardBinding.ivVpnNode, R.mipmap.ic_launcher, currentDot?.icon)
        }
    }

    /**
     * Always clears connect bookkeeping and the loading UI, and a null event stops there. For a
     * real failure the card is reset, and several codes end early before the generic error dialog
     * is reached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnConnFailed(event: VpnConFailEvent?) {
        connectJob?.cancel()
        VpnSettingsViewModel.clearSelectedUrl(vpnStateViewModel)
        hideProgressDialog()
        modeSwitching = false
        vpnConnecting = false
        resetVpnCardLoading()

        if (event != null) {
            resetVpnCard()
            homeViewModel.setVpnOn(false)

            val eventCode = event.code
            // For code 20210008 the handler returns before asking MainActivity to disconnect.
            if (eventCode != null && eventCode == 20210008) {
                return
            }

            (activity as MainActivity).disConnectVpn()

            val eventCode1 = event.code
            val eventCode2 = event.code
            // Codes 12200057 and 12200058 only set the notify layout to off, without a dialog.
            if ((eventCode1 != null && eventCode1 == 12200057) || (eventCode2 != null && eventCode2 == 12200058)) {
                mBinding.layoutNotifyInfo.performVpnKickOutEvent(false)
                return
            }
            val eventCode3 = event.code
            if (eventCode3 != null && eventCode3 == 21031001) {
                showHotspotDialog()
                return
            }

            // The generic dialog needs status, message and code; if any of them is null, nothing
            // is shown.
            val status = event.status ?: return
            val msg = event.msg ?: return
            val code = event.code ?: return

            val shouldShow = event.shouldShowError as (suspend () -> Boolean)?

            // Without a shouldShowError check the dialog opens at once. With one, the suspend
            // check runs in the view's lifecycle scope as connectJob, so a later connect or result
            // cancels it before it can open the dialog.
            if (shouldShow == null) {
                showConnectFailedDialog(status, msg, code)
            } else {
                connectJob = viewLifecycleOwner.lifecycleScope.launch {
                    if (shouldShow() == true) {
                        showConnectFailedDialog(status, msg, code)
                    }
                }
            }
        }
    }

    /**
     * Only clears the loading state: the switch is re-enabled but its checked state is left as it
     * was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnDisConnFailed(event: VpnDisConnFailedEvent) {
        modeSwitching = false
        vpnConnecting = false
        resetVpnCardLoading()
    }

    /**
     * Sticky and removed on receipt. Outside proxy mode it picks the fitting WireGuard mode and
     * location and shows that node; the mode text is refreshed either way.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onVpnLocationLoad(event: VpnLocationLoadEvent?) {
        EventBus.getDefault().removeStickyEvent(VpnLocationLoadEvent::class.java)
        if (event != null) {
            if (resolveVpnProtocol() != FinalVpnProtocol.PROXY) {
                val fitVpnMode: VpnInfoBean.VpnMode = VpnUtils.getFitVpnMode(TopGoApplication.instance)
                homeViewModel.setCurrentVpnMode(FinalVpnProtocol.fromWireGuardMode(fitVpnMode))
                VpnUtils.getFitVpnLocation(TopGoApplication.instance, fitVpnMode)?.let {
                    updateVpnNodeView(it)
                }
            }
            updateVpnModeText()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnLocationLoadFailed(event: VpnLocationLoadFailedEvent) {
    }

    /**
     * Any result ends the switching state. On success, WireGuard modes show their fitting location
     * while proxy mode resets the node to Auto, and then a toast names the new mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnModeChange(event: VpnModeChangeEvent?) {
        hideProgressDialog()
        modeSwitching = false
        if (event == null) {
            return
        }
        val success = event.success
        if (success) {
            if (homeViewModel.currentVpnMode.isWireGuard) {
                VpnUtils.getFitVpnLocation(activity, homeViewModel.currentVpnMode.vpnMode)?.let {
                    updateVpnNodeView(it)
                }
            } else {
                homeViewModel.setCurrentVpnNode("Auto")
            }
        }

        val result = if (success) {
            val modeName = when (homeViewModel.currentVpnMode) {
                FinalVpnProtocol.FULL -> getString(R.string.home_fp_vpn_mode_full)
                FinalVpnProtocol.SPLIT -> getString(R.string.home_fp_vpn_mode_split)
                FinalVpnProtocol.PROXY -> getString(R.string.home_fp_vpn_mode_tgw)
            }
            getString(R.string.home_vpn_mode_change_success, modeName)
        } else {
            getString(R.string.home_vpn_mode_change_failed)
        }

        ToastUtils.show(Toast.LENGTH_SHORT, result)
        (activity as MainActivity).performVibrate()
    }

    /**
     * Adds a network-change tip to the front of the notify list at most once per connected
     * session, and no more often than popUpFrequencyMillionSeconds, measured from the time saved
     * under vpn_tips_showed_time. Example: with 3,600,000 ms and a tip shown 10 minutes ago, no
     * new tip appears.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onVpnNetworkChangeTips(event: VpnNetworkChangeEvent?) {
        EventBus.getDefault().removeStickyEvent(VpnNetworkChangeEvent::class.java)
        if (homeViewModel.isVpnOn) {
            val manager = VpnLocationPingManager
            if (manager.notifyEnable && event != null) {
                // Ping results are cleared whenever an event arrives with notifications enabled,
                // even when the tip itself is throttled.
                manager.clearUsePingResult()
                // The once-per-session flag is reset to false by onVpnStatusUpdate when the VPN
                // reports disconnected.
                if (!homeViewModel.isAlreadyShowNeworkChangeTips) {
                    val lastShowTime = AppConfig.of(4, "Global").getLong("vpn_tips_showed_time", 0L)
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - lastShowTime > manager.getPopUpFrequencyMillionSeconds()) {
                        AppConfig.of(4, "Global").putLong("vpn_tips_showed_time", currentTimeMillis).apply()
                        homeViewModel.setAlreadyShowNeworkChangeTips(true)
                        val bean = WsNotifyMsgBean()
                        bean.id = "vpn_network_change"
                        bean.content = TopGoApplication.instance.getString(R.string.vpn_network_change_tips)
                        bean.type = "vpn_network_change"
                        if (notifyMessages == null) {
                            notifyMessages = ArrayList()
                        }
                        notifyMessages?.let {
                            if (it.contains(bean)) {
                                it.remove(bean)
                            }
                        }
                        // Removing an equal entry first and then inserting at index 0 keeps a
                        // single tip at the top.
                        notifyMessages?.add(0, bean)
                        refreshNotifyList()
                        mBinding.layoutNotifyInfo.connectionStateListener = HomeFragmentCallback(this, 5)
                    }
                }
            }
        }
    }

    /**
     * Handles periodic status from the router. Guards run in order: idle proxy-mode status is
     * ignored, disconnected updates are skipped while a connect is pending, and connected updates
     * are throttled to one per second. Whatever passes updates the counters and then either feeds
     * the chart or tears down connected state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVpnStatusUpdate(event: VpnStatusEvent) {
        SdkUtils.bracketTag(logTag)

        val isTgwMode = resolveVpnProtocol().isProxy
        val connected = event.connected

        // In proxy mode a disconnected update with status code 0 is dropped entirely.
        if (isTgwMode && !connected && event.statusCode == 0) {
            return
        }

        // Keeps the spinner during a connect, because intermediate disconnected reports arrive
        // before success.
        if (vpnConnecting && !connected) {
            SdkUtils.logInfo(logTag, "keep vpn card loading on intermediate disconnected status")
            return
        }

        resetVpnCardLoading()

        // Example: connected updates at 0 ms and 600 ms, so the second is dropped. Disconnected
        // updates are never throttled here.
        if (connected && System.currentTimeMillis() - lastStatusTime!! < 1000L) {
            return
        }

        mBinding.layoutNotifyInfo.performVpnRecoveryEvent()
        lastStatusTime = System.currentTimeMillis()
        mVpnCardBinding.tvVpnDuration.text = event.duration
        val upload = event.uploadBytes
        mVpnCardBinding.tvVpnUpload.text = formatTraffic(upload)
        val download = event.downloadBytes
        mVpnCardBinding.tvVpnDownload.text = formatTraffic(download)
        homeViewModel.setVpnOn(connected)

        // isVpnOn was just set from the event's connected flag, so this branch follows the event.
        if (homeViewModel.isVpnOn) {
            homeViewModel.vpnQpsQueue.offer((upload + download).toFloat())

            statusFrameCounter++
            if (statusFrameCounter > 15) {
                statusFrameCounter = 0
                refreshProxyCheckNotify()
            }

            updateDelayMetrics()
        } else {
            // On disconnect the tip flag and speed list are reset, then fixVpnStatus resets the
            // card from the router's state.
            homeViewModel.setAlreadyShowNeworkChangeTips(false)
            homeViewModel.initVpnSpeedList(false)
            mBinding.layoutNotifyInfo.performVpnKickOutEvent(false)
            fixVpnStatus()
        }
    }

    /**
     * Acts only when the rejected URL equals the one this fragment selected. The loading state is
     * cleared only if the router is not itself still connecting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWidgetVpnConnectRejected(event: WidgetVpnConnectRejectedEvent) {
        val requestUrl = event.actionId
        if (requestUrl != null) {
            if (vpnStateViewModel.selectedUrl == requestUrl) {
                vpnStateViewModel.selectedUrl = null
                vpnConnecting = false
                if (!vpnRouter.isConnecting) {
                    resetVpnCardLoading()
                    fixVpnStatus()
                }
                return
            }
        }
    }

    /**
     * When code 12200058 arrives while proxy mode is selected and split mode is supported, the
     * selection falls back to split. The mode is saved and its text updated, and the fitting
     * location, or a synthetic Auto location, is saved and shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onZtnaConnectionStatus(event: ZtnaConnectionStatusEvent) {
        val isOn = homeViewModel.isVpnOn
        mBinding.layoutNotifyInfo.performVpnKickOutEvent(isOn)

        val ztnaSettingManager = ZtnaSettingManager.Companion.getInstance()
        if (event.code == 12200058 && ztnaSettingManager.selectedMode == FinalVpnProtocol.PROXY) {
            val protocol = FinalVpnProtocol.SPLIT
            if (vpnRouter.supportVpnMode.contains(protocol)) {
                ztnaSettingManager.selectedMode = protocol
                VpnPrefs.saveMode(protocol.vpnMode)
                homeViewModel.setCurrentVpnMode(protocol)
                updateVpnModeText()

                var location = VpnUtils.getFitVpnLocation(activity, protocol.vpnMode)
                if (location == null) {
                    location = VpnLocationBean()
                    location.name = "Auto"
                    location.isAuto = true
                }
                VpnPrefs.saveNode(location.name)
                updateVpnNodeView(location)
            }
        }
    }

    /**
     * Scanned OTPs are ordered before the current smallest order. A single URL gets minOtpOrder -
     * 1, and a migration list of n entries starts at minOtpOrder - n; for example, a minimum of 5
     * and three entries give 2. Decode failures show a not-supported toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOtpAddByScan(event: OtpAddEvent) {
        SdkUtils.bracketTag(logTag)
        val otpCount = mBinding.layoutOtp.minOtpOrder
        val action = event.action
        val content = event.content

        if ("otp_add" == action) {
            if (!TextUtils.isEmpty(content)) {
                homeViewModel.saveOtpByScan(content, otpCount - 1)
            }
        } else if ("otp_migration" == action) {
            try {
                val decoded = OtpMigrationParser.parseMigrationLink(content)
                homeViewModel.saveOtpUrlListByScan(decoded, otpCount - decoded.size)
            } catch (e: Exception) {
                SdkUtils.logError(logTag, "failed to decode otp migration", e)
                ToastUtils.show(R.string.otp_not_support)
            }
        }
    }

    /**
     * For request code 101 with RESULT_OK, a success flag is stored in an MMKV instance opened
     * with the crypt key from AppUtils, and then the employee Wi-Fi deep link is opened. A failed
     * write is logged and the link still opens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            val mmkv = MMKV.mmkvWithID("bytedance_corp_cert", 1, AppUtils.getCryptKey(TopGoApplication.instance))
            try {
                mmkv.putBoolean("key_cert_config_success", true)
                mmkv.apply()
            } catch (e: Exception) {
                SdkUtils.logError("WifiCertRequestPreference", "failed to save isConfigSuccess = true", e)
            }
            activity?.let {
                DeepLinkRouter.handleDeepLink(it, "corplink://employee_wifi", "")
            }
        }
    }

    /**
     * Sticky and removed on receipt. A push inserts the message at the top, replacing any equal
     * entry, and a pull removes the first entry with the same id. Both then redraw and write the
     * whole list as JSON to MMKV on the IO dispatcher.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReceiveWsMsg(bean: WsNotifyMsgBean?) {
        EventBus.getDefault().removeStickyEvent(WsNotifyMsgBean::class.java)
        bean?.let {
            if ("push" == it.type) {
                if (notifyMessages == null) {
                    notifyMessages = ArrayList()
                }

                notifyMessages?.let { messages ->
                    if (messages.contains(bean)) {
                        messages.remove(bean)
                    }
                }
                notifyMessages?.add(0, bean)
                mBinding.layoutNotifyInfo.updateNotifyInfos(notifyMessages)
                val cacheKey = HashUtils.getStringMd5(notifyInfoCacheKey).lowercase(Locale.ROOT)
                val notifyJson = TopGoApplication.getGson().toJson(notifyMessages).toString()
                homeViewModel.viewModelScope.launch(Dispatchers.IO) {
                    MMKV.defaultMMKV().encode(cacheKey, notifyJson)
                }
            } else if ("pull" == it.type) {
                // A pull with no list yet does nothing, while a pull for an unknown id still
                // rewrites the cache unchanged.
                notifyMessages?.let { messages ->
                    var messageIndex: Int? = null
                    // Only the first match is removed; later entries with the same id stay.
                    for (i in messages.indices) {
                        if (bean.id == messages[i].id) {
                            messageIndex = i
                            break
                        }
                    }

                    messageIndex?.let { index ->
                        messages.removeAt(index)
                    }

                    mBinding.layoutNotifyInfo.updateNotifyInfos(messages)
                    val cacheKey = HashUtils.getStringMd5(notifyInfoCacheKey).lowercase(Locale.ROOT)
                    val notifyJson = TopGoApplication.getGson().toJson(messages).toString()
                    homeViewModel.viewModelScope.launch(Dispatchers.IO) {
                        MMKV.defaultMMKV().encode(cacheKey, notifyJson)
                    }
                }
            }
        }
    }

    /**
     * Shows the guest card. With no record only the apply button is visible. With a record, the
     * show/hide toggle, status, expiry and credentials area are set, and bindGuestWifiCard decides
     * whether the password block is expanded.
     */
    fun bindGuestWifiSection(bean: GuestWifiRecordBean?) {
        mBinding.layoutGuestCard.root.visibility = View.VISIBLE
        // The activation code is required here (!!) and is lowercased before matching a fixed set
        // of three codes that enable the QR tip icon.
        val activateCode = AppConfig.getString("activate_code")!!.lowercase(Locale.ROOT)
        val showBindQrCode = when (activateCode) {
            "bytedance", "douyin", "tiktok" -> true
            else -> false
        }
        val guestCard = mBinding.layoutGuestCard
        val tipsIcon = guestCard.ivGuestWifiTips as ImageView

        tipsIcon.visibility =
            if (showBindQrCode) View.VISIBLE else View.GONE

        // The tip icon always gets its click listener, even when it is hidden.
        tipsIcon.setOnClickListener(BottomSheetClickListener(this, 9))

        val appliedCert = guestWifiViewModel.hasAppliedCert.value
        val hasAppliedCert = appliedCert != null && appliedCert.hasAppliedCert

        val guestWifiName = (AppConfig.getInstance().getObject("guest_wifi_setting", null) as? WifiSettingBean)
            ?.guestSetting?.wifiName

        (guestCard.tvWifiName as AppCompatTextView).text = guestWifiName
        val spaceBottom = guestCard.spaceBottom as Space
        val statusView = guestCard.tvStatus
        val showToggle = guestCard.tvShow
        val expireView = guestCard.tvExpire
        val applyButton = guestCard.btnGuestWifiApply

        if (bean == null) {
            applyButton.visibility = View.VISIBLE
            expireView.visibility = View.GONE
            statusView.visibility = View.GONE
            (guestCard.layoutGuestWifiPwd as ConstraintLayout).visibility = View.GONE
            showToggle.visibility = View.GONE
            spaceBottom.visibility = View.VISIBLE
            // In the no-record state only the apply button gets a listener; the toggle and copy
            // listeners are set only when a record exists.
            applyButton.setOnClickListener(BottomSheetClickListener(this, 10))
            return
        }

        // Stored toggle state: -1 means never set, so the card starts expanded only when no
        // certificate was applied; otherwise 1 means expanded. Example: an unset pref with
        // hasAppliedCert true gives collapsed.
        val showState = (guestCardPrefsLazy.value as GuestCardPreference).prefs.getInt("guest_card_show", -1)
        guestWifiViewModel.isGuestCardShowAll = if (showState == -1) !hasAppliedCert else showState == 1

        showToggle.visibility = View.VISIBLE
        spaceBottom.visibility = View.GONE
        applyButton.visibility = View.GONE
        expireView.visibility = View.VISIBLE

        bindGuestWifiCard(bean)
        statusView.visibility = View.VISIBLE

        val expiration = bean.expiration
        if (expiration != null) {
            // expiration is in seconds; multiplying by 1000 gives milliseconds for the formatter,
            // shown as month-day hour:minute.
            val formattedDate = DateFormatUtil.format(expiration.toLong() * 1000L, "MM-dd HH:mm")
            expireView.text = getString(R.string.wifi_guest_expire_label) + " " + formattedDate
        }

        showToggle.setOnClickListener(
            SwitchClickListener(
                13,
                this,
                bean
            )
        )
        // The copy listener receives the card binding, the record and the QR flag.
        val copyPasswordListener =
            GuestWifiClickListener(
                guestCard,
                this,
                bean,
                showBindQrCode
            )
        (guestCard.ivCopyPassword as ImageView).setOnClickListener(copyPasswordListener)
    }

    /**
     * Hides the card when the guide flag is off. With the guest setting at status 0, an existing
     * account triggers applyGuestWifi, whose result arrives through mApplyResult; otherwise the
     * card is shown in its apply state. A null bean or setting changes nothing.
     */
    fun bindCertState(bean: CertAppliedBean?) {
        if (bean != null) {
            if (!bean.showGuestWifiGuide) {
                mBinding.layoutGuestCard.root.visibility = View.GONE
                return
            }
            val guestSetting = AppConfig.getInstance().getObject("guest_wifi_setting", null) as? WifiSettingBean

            if (guestSetting != null) {
                val setting = guestSetting.guestSetting
                if (setting != null && setting.status == 0) {
                    if (guestSetting.guestSetting?.hasAccount == true) {
                        guestWifiViewModel.applyGuestWifi(null, null, null, 2)
                        return
                    }
                    bindGuestWifiSection(null)
                }
            }
        }
    }

    /**
     * The apps section is visible only for a non-empty application list; the hire date is always
     * hidden.
     */
    fun bindUserApplications(userInfo: UserInfo?) {
        userInfo ?: return

        if (userInfo.applications?.isNotEmpty() == true) {
            mBinding.layoutApps.visibility = View.VISIBLE
        } else {
            mBinding.layoutApps.visibility = View.GONE
        }
        mBinding.tvHiredate.visibility = View.GONE
    }

    /**
     * Runs only while resumed with a view and a bound VPN card. It first drops MFA state when no
     * VPN is available. It then decides whether a pending URL may connect now: the user must be
     * logged in, the account and mode must match those saved with the request, no connection may
     * be active, and no MFA prompt may be pending.
     */
    fun refreshNotifyState() {
        if (isResumed && view != null && ::mVpnCardBinding.isInitialized) {
            val router = vpnRouter
            if (vpnStateViewModel.loadingLiveData.value == true) {
                // 无可用 VPN 时清理待连接状态
                val vpnUnavailable = if (AppSupport.getVpnStatus() == -1) {
                    !AppSupport.isVpnEnabled()
                } else {
                    router.supportVpnMode.isEmpty()
                }
                if (vpnUnavailable) {
                    vpnStateViewModel.clearLoading()
                    return
                }
            }

            val vm = vpnStateViewModel
            // busy counts this fragment's own connect flag as well as the router's connecting and
            // connected states.
            val busy = vpnConnecting || router.isConnecting || router.isConnected()
            var vpnRequestUrl: String? = vm.selectedHostLiveData.value as String?
            if (vpnRequestUrl != null) {
                val onlineHost = TopGoHost.getOnlineHost()
                // loggedIn requires a non-blank online host and the presence of the lgn config
                // key.
                val loggedIn = onlineHost != null && !onlineHost.isBlank() && AppConfig.containsKey("lgn")
                if (loggedIn && vm.query == VpnSettingsViewModel.buildCacheKey() &&
                    vm.selectedProtocol == ZtnaSettingManager.Companion.getInstance().selectedMode && !busy &&
                    VpnMfaAdapter.instance.pending.value == null
                ) {
                    // Only when MFA was required does the pending URL become the selected URL and
                    // get connected. Otherwise the URL stays pending and nothing starts.
                    if (vm.loadingLiveData.value == true) {
                        vm.selectedHostLiveData.value = null
                        vm.selectedUrl = vpnRequestUrl
                    } else {
                        vpnRequestUrl = null
                    }
                } else {
                    // Any mismatch drops the MFA requirement and skips the connect; pendingUrl
                    // itself is not cleared here.
                    vm.clearLoading()
                    vpnRequestUrl = null
                }
            }

            if (vpnRequestUrl != null) {
                connectVpnFromCard(vpnRequestUrl)
            }
        }
    }

    /**
     * Rebuilds the four-column grid and a new adapter on every call; a null bean leaves the
     * previous list in place.
     */
    fun bindAppList(bean: ApplicationListBean?) {
        bean?.let {
            mBinding.tvShowAllApps.setOnClickListener(
                SwitchClickListener(
                    15,
                    this,
                    it
                )
            )
            val gestureLayout = NonScrollingGridLayoutManager(activity, 4)
            mBinding.rvApps.layoutManager = gestureLayout
            val homeApp = HomeFeatAdapter()
            // The adapter receives the bean's application list as it is.
            homeApp.submitList(bean.applications)
            mBinding.rvApps.adapter = homeApp
        }
    }

    /**
     * Evaluates the device ticket first. It then shows the lab items plus an optional feedback
     * entry in a four-column grid, and hides the section when the combined list is empty.
     */
    fun bindToolbox(labList: List<LabInfoBean>?) {
        handleDeviceTicket(deviceViewModel.ticketSettingBean.value)
        val appList = ArrayList<LabInfoBean>()
        labList?.let {
            appList.addAll(it)
        }
        // The feedback entry is a synthetic item whose only field set is its deep link.
        if (FeedbackEntryHelper.isFeedbackVisible(AppConfig.getString("activate_code"), homeViewModel.isHiddenFeedback)) {
            appList.add(
                LabInfoBean().apply {
                    link = "corplink://feedback"
                }
            )
        }
        if (appList.isNotEmpty()) {
            mBinding.layoutToolbox.visibility = View.VISIBLE
            val gestureLayout = NonScrollingGridLayoutManager(activity, 4)
            mBinding.rvToolbox.layoutManager = gestureLayout
            val environmentApp = HomeFeatAdapter()
            environmentApp.submitList(appList)
            mBinding.rvToolbox.adapter = environmentApp
            SdkUtils.bracketTag("HomeFragment")
        } else {
            mBinding.layoutToolbox.visibility = View.GONE
        }
    }

    /**
     * Skipped while tipsDialog is already showing, which also covers the connect-failed dialog.
     */
    fun showHotspotDialog() {
        val dialog = tipsDialog
        if (dialog != null && dialog.isShowing) {
            return
        }
        tipsDialog = DialogUtils.showDialog(
            activity, TopGoApplication.instance.getString(R.string.vpn_tips_desc_hotspot_detected),
            4,
            TopGoApplication.instance.getString(R.string.connectedFail),
            TopGoApplication.instance.getString(R.string.authorize_permission_button_text_set),
            TopGoApplication.instance.getString(R.string.dialog_cancel),
            true, true, 0, 0, VpnConfirmListener(this, 1),
            DialogClickHandler(8)
        )
    }

    /**
     * Does nothing until the binding exists, so callers may invoke it before onCreateView.
     */
    fun refreshOtpLayout() {
        if (::mBinding.isInitialized) {
            val otpLayout = mBinding.layoutOtp
            GlobalScope.launch(Dispatchers.Main) {
                otpLayout.refreshOtpList()
            }
        }
    }

    /**
     * Counts down a VPN disable period whose expiry is stored in epoch seconds, one tick per
     * second. When it reaches zero it refreshes ZTNA nodes and re-runs refreshNotifyState. It only
     * starts while resumed and with time left.
     */
    fun startDisableCountdown() {
        vpnRetryJob?.cancel()

        val disableInfo = VpnConnectionState.read()
        // Example: an expiry 90 s ahead gives timeoutVal 90; the integer division drops the
        // milliseconds of the current second.
        val timeoutVal = disableInfo.expiredAt - System.currentTimeMillis() / 1000

        if (disableInfo.disabled && disableInfo.expiredAt != 0L && timeoutVal > 0L && isResumed) {
            vpnRetryJob = viewLifecycleOwner.lifecycleScope.launch {
                var remaining: Long = timeoutVal
                while (remaining > 0) {
                    // Formats hours, minutes and seconds for the log; for example, 3725 gives
                    // 01:02:05.
                    val message = String.format("%02d:%02d:%02d", remaining / 3600, (remaining % 3600) / 60, remaining % 60)

                    SdkUtils.logInfo(logTag, message)

                    delay(1000)

                    remaining--

                    if (remaining <= 0) {
                        // Fires once, on the tick that reaches zero, after which the loop exits.
                        ztnaNodeViewModel.refreshNodes()
                        refreshNotifyState()
                        SdkUtils.logInfo(logTag, "ztnaNodeViewModel.refreshNodes()")
                    }
                }
            }
        }
    }

    /**
     * Picks a message and whether to offer diagnosis. An OTP error code wins over the status, each
     * status maps to its own string (most with the status code appended), and the fallback uses
     * the raw message. showDiagnose selects the third button label and is passed to its click
     * listener.
     */
    fun showConnectFailedDialog(status: ConnStatus, msg: String?, code: Int) {
        val dialog = tipsDialog
        if (dialog != null && dialog.isShowing) {
            return
        }
        var showDiagnose = true
        // Code 20210010 gets the OTP error text and no diagnose button, whatever the status.
        val otpErrorRes: Int? = if (code == 20210010) R.string.home_vpn_connect_failed_dialog_otp_error else null
        val message: String
        if (otpErrorRes != null) {
            message = TopGoApplication.instance.getString(otpErrorRes)
            showDiagnose = false
        } else {
            message = when (status) {
                ConnStatus.NetworkNotAvailable -> {
                    showDiagnose = false
                    TopGoApplication.instance.getString(
                        R.string.home_vpn_connect_failed_dialog_msg_err_network,
                        21021009
                    )
                }

                ConnStatus.VpnUnderService -> {
                    TopGoApplication.instance.getString(
                        R.string.home_vpn_connect_failed_dialog_msg_err_vpnservice,
                        status.code
                    )
                }

                ConnStatus.ConfigStatusFail -> {
                    TopGoApplication.instance.getString(
                        R.string.home_vpn_connect_failed_dialog_msg_err_vpn_config,
                        status.code
                    )
                }

                ConnStatus.WgConnStatusInitFailed, ConnStatus.WgConnStatusStartFailed,
                ConnStatus.WgConnStatusConfigFailed, ConnStatus.WgConnStatusFileFailed,
                ConnStatus.WgConnStatusOk, ConnStatus.WgConnStatusChangeDnsModeFail,
                ConnStatus.TunConnStatusProtectFdFailed -> {
                    showDiagnose = false
                    TopGoApplication.instance.getString(
                        R.string.home_vpn_connect_failed_dialog_msg_err_other,
                        status.code
                    )
                }

                ConnStatus.TunConnStatusFailed -> {
                    showDiagnose = false
                    TopGoApplication.instance.getString(
                        R.string.home_vpn_connect_failed_dialog_msg_err_tun,
                        status.code
                    )
                }

                ConnStatus.ConnStatusStartupExceptionFailed -> {
                    showDiagnose = false
                    TopGoApplication.instance.getString(
                        R.string.home_vpn_connect_failed_dialog_msg_err_exception,
                        status.code
                    )
                }

                ConnStatus.ConnStatusStartupButNoTraffics -> {
                    TopGoApplication.instance.getString(
                        R.string.home_vpn_connect_failed_dialog_msg_err_vpn_communicate,
                        status.code
                    )
                }

                ConnStatus.ConnBreakTryAllLocation -> {
                    TopGoApplication.instance.getString(
                        R.string.home_vpn_msg_err_handshake_timeout,
                        status.code
                    )
                }

                ConnStatus.ConfigNoDotSupport -> {
                    showDiagnose = false
                    TopGoApplication.instance.getString(R.string.home_vpn_connect_failed_no_dot_support)
                }

                ConnStatus.ConfigCertError -> {
                    showDiagnose = false
                    TopGoApplication.instance.getString(
                        R.string.http_error_cert,
                        21021202
                    )
                }

                ConnStatus.ConnStatusCurrentNodePingFailed -> {
                    TopGoApplication.instance.getString(
                        R.string.vpn_error_current_node_ping_failed,
                        code
                    )
                }

                else -> {
                    showDiagnose = false
                    // Example: msg "timeout" with code 5 gives "timeout(5)". An empty msg with
                    // code 0 falls back to the status code in the generic text.
                    if (!TextUtils.isEmpty(msg)) {
                        "$msg($code)"
                    } else {
                        TopGoApplication.instance.getString(
                            R.string.home_vpn_connect_failed_dialog_msg_err_other,
                            if (code == 0) status.code else code
                        )
                    }
                }
            }
        }
        // Assigned to tipsDialog, so the next failure or hotspot dialog is skipped until this one
        // closes.
        tipsDialog = DialogUtils.showDialog(
            activity,
            message, 2,
            TopGoApplication.instance.getString(R.string.connectedFail),
            TopGoApplication.instance.getString(R.string.home_vpn_connect_failed_dialog_action2),
            TopGoApplication.instance.getString(if (showDiagnose) R.string.diagnose_label else R.string.dialog_cancel),
            true, true, 0, 0, VpnConfirmListener(this, 0),
            ConnectDialogClickListener(showDiagnose, this)
        )
    }

    /**
     * Lays out the VPN card and OTP list inside layoutHome. When VPN is available, it also wires
     * the switch, chart and mode row and shows the current mode and node. refreshVpnSwitch calls
     * it again, so it starts by detaching both views.
     */
    fun setupVpnCard(vpnAvailable: Boolean?) {
        // 移除现有视图
        mBinding.layoutHome.removeView(mVpnCardBinding.root)
        // Both views are removed first, because adding a view that still has a parent throws;
        // removeView does nothing for a child that is not present.
        mBinding.layoutHome.removeView(mBinding.layoutOtp)

        // 检查OTP配置
        val otp = AppConfig.getString("otp", "")
        val otpStore = vpnSecurityStoreLazy.value as OtpConfigStore
        val needVerify = otpStore.store.decodeBool(otpStore.needVerifyKey, false)
        // The OTP list is shown when an OTP config string exists, custom codes are saved, or
        // verification is pending.
        val otpConfigStore =
            !TextUtils.isEmpty(otp) ||
                    homeViewModel.customOtpCount > 0 ||
                    needVerify

        if (vpnAvailable != null && vpnAvailable) {
            // VPN可用时的布局
            val isFirstVpn = AppSupport.getSettingBoolean("is_vpn_first", true)

            // Index 1 places the view after the first child of layoutHome, and the is_vpn_first
            // flag decides which of the two goes first.
            if (!otpConfigStore) {
                // 仅显示VPN
                mBinding.layoutHome.addView(mVpnCardBinding.root, 1)
            } else if (isFirstVpn) {
                // VPN优先
                mBinding.layoutHome.addView(mVpnCardBinding.root, 1)
                mBinding.layoutHome.addView(mBinding.layoutOtp, 2)
            } else {
                // OTP优先
                mBinding.layoutHome.addView(mBinding.layoutOtp, 1)
                mBinding.layoutHome.addView(mVpnCardBinding.root, 2)
            }

            // 初始化图表和监听器
            if (homeViewModel.onePontDistance < 1.0f) {
                // Initialises the speed list while onePontDistance is still below 1.
                homeViewModel.initVpnSpeedList(true)
            }

            (mVpnCardBinding.switchVpn as SwitchButton).setOnCheckedChangeListener(VpnSwitchListener(this))
            // A new adapter replaces the old one on each call, and the spark animator is cleared
            // before the adapter is attached.
            lineChartAdapter = VpnLineChartAdapter()
            (mVpnCardBinding.vChart as SparkView).setSparkAnimator(null)
            (mVpnCardBinding.vChart as SparkView).setAdapter(lineChartAdapter)

            /** TGW 模式相关  */
            val supportVpnModes = vpnRouter.supportVpnMode
            // With proxy as the only supported mode, the settings row loses its drawables; any
            // proxy support triggers a node refresh.
            if (supportVpnModes.size == 1 && supportVpnModes.contains(FinalVpnProtocol.PROXY)) {
                mVpnCardBinding.tvVpnNetSetting.setCompoundDrawables(null, null, null, null)
            }
            if (supportVpnModes.contains(FinalVpnProtocol.PROXY)) {
                ztnaNodeViewModel.refreshNodes()
            }
            (mVpnCardBinding.vVpnSet as ConstraintLayout).setOnClickListener(BottomSheetClickListener(this, 3))

            // 设置初始模式文本
            val currentVpnMode = resolveVpnProtocol()
            // The resolved mode is saved to the view model before its text is shown.
            homeViewModel.setCurrentVpnMode(currentVpnMode)
            updateVpnModeText()

            // Proxy mode restores the saved ZTNA node; WireGuard modes show their fitting
            // location, if one exists.
            if (currentVpnMode == FinalVpnProtocol.PROXY) {
                restoreSelectedNode()
            } else {
                VpnUtils.getFitVpnLocation(activity, currentVpnMode.vpnMode)?.let {
                    updateVpnNodeView(it)
                }
            }
        } else {
            // VPN不可用时，显示OTP
            if (otpConfigStore) {
                mBinding.layoutHome.addView(mBinding.layoutOtp, 1)
            }
        }
    }

    /**
     * Removes by equality using a bean that has only the id set, then redraws even if nothing was
     * removed.
     */
    fun removeDeviceApplyNotify() {
        val bean = WsNotifyMsgBean()
        bean.id = "device_apply"

        notifyMessages?.let {
            if (it.contains(bean)) {
                it.remove(bean)
            }
        }

        refreshNotifyList()
    }

    /**
     * Undoes the loading state only: the switch is enabled and both spinners hidden, while the
     * checked state is left alone.
     */
    fun resetVpnCardLoading() {
        (mVpnCardBinding.switchVpn as SwitchButton).isEnabled = true
        (mVpnCardBinding.pbLeft as ProgressBar).visibility = View.GONE
        (mVpnCardBinding.pbRight as ProgressBar).visibility = View.GONE
    }

    // 处理VPN开关切换
    fun handleVpnToggle(checked: Boolean) {
        // Any manual toggle first drops MFA and selected-URL state, so a pending request cannot
        // reconnect behind the user's action.
        vpnStateViewModel.clearLoading()
        VpnSettingsViewModel.clearSelectedUrl(vpnStateViewModel)

        // The switch is flipped back without firing its listener, so this handler is not
        // re-entered.
        if (isVpnNotActive()) {
            ToastUtils.show(R.string.license_vpn_expired_tips)
            (mVpnCardBinding.switchVpn as SwitchButton).setCheckedNoEvent(false)
            return
        }

        // 检查VPN模式是否禁用
        if (checked && checkVpnModeDisabled()) {
            return
        }

        // 禁用UI直到操作完成
        (mVpnCardBinding.switchVpn as SwitchButton).isEnabled = false

        if (checked) {
            // 开启VPN流程
            mBinding.layoutNotifyInfo.resetVpnEventView()

            // 检查是否需要提供反馈
            val closeEventJson = MMKV.mmkvWithID("multi_process_kv").decodeString("vpn_user_close_event")
            val userCloseEvent: VpnUserCloseEvent? = if (closeEventJson != null && closeEventJson.isNotEmpty()) {
                try {
                    TopGoApplication.getGson().fromJson(closeEventJson, VpnUserCloseEvent::class.java)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }

            // Feedback is offered when the user turned VPN off less than 10 s ago with the same
            // mode and node, for example off at t and back on at t+4 s. Otherwise any stored
            // connect event triggers it. Unparseable JSON counts as no event.
            if (userCloseEvent != null && System.currentTimeMillis() - userCloseEvent.time < 10000L &&
                VpnPrefs.getMode().name == userCloseEvent.modeName &&
                homeViewModel.currentVpnNode == userCloseEvent.node
            ) {
                showFeedbackPopup()
            } else {
                val connectEventJson = MMKV.mmkvWithID("multi_process_kv").decodeString("vpn_connect_event")
                val connectEvent: VpnUserCloseEvent? = if (connectEventJson != null && connectEventJson.isNotEmpty()) {
                    try {
                        TopGoApplication.getGson().fromJson(connectEventJson, VpnUserCloseEvent::class.java)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                // A stored connect event triggers the popup whatever its age.
                if (connectEvent != null) {
                    showFeedbackPopup()
                }
            }

            refreshProxyCheckNotify()

            val disableHostspot =
                MMKV.mmkvWithID("vpn_config").decodeBool("vpn_disable_hotspot", false)
            val isHotspotOpen = AppUtils.isHotspotOpen()
            SdkUtils.logInfo(
                logTag,
                "vpnDisableHostSpot = " + disableHostspot + " isHotspotOpen = " + isHotspotOpen
            )

            // When hotspot blocking is configured and a hotspot is on, the connect is abandoned
            // and the switch goes back to off and enabled.
            if (disableHostspot && isHotspotOpen) {
                showHotspotDialog()
                (mVpnCardBinding.switchVpn as SwitchButton).setCheckedNoEvent(false)
                (mVpnCardBinding.switchVpn as SwitchButton).isEnabled = true
                return
            }

            // A null URL marks a user-initiated connect. Afterwards the chart event cache and its
            // store are emptied for the new session.
            connectVpnFromCard(null)

            val chartEventKv = vpnChartEventKvLazy.value as VpnChartEventKV
            chartEventKv.cache.clear()
            chartEventKv.kv.clearAll()
        } else {
            // VPN断开连接流程
            vpnConnecting = false
            (mVpnCardBinding.pbLeft as ProgressBar).visibility = View.VISIBLE
            (mVpnCardBinding.pbRight as ProgressBar).visibility = View.GONE
            (activity as MainActivity).disConnectVpn()
            // Disconnect shows the left spinner; resetVpnCard then clears the chart, line and
            // proxy notice.
            resetVpnCard()
            mBinding.layoutNotifyInfo.performVpnKickOutEvent(false)

            // 记录关闭事件
            val closeEvent = VpnUserCloseEvent()
            // Close time, mode and node are stored as JSON, so a reconnect within 10 s can be
            // recognised; write failures are ignored.
            val mode = VpnPrefs.getMode()
            closeEvent.time = System.currentTimeMillis()
            closeEvent.modeName = mode.name
            closeEvent.node = homeViewModel.currentVpnNode

            try {
                MMKV.mmkvWithID("multi_process_kv").encode("vpn_user_close_event", TopGoApplication.getGson().toJson(closeEvent).toString())
            } catch (e: Exception) {
            }
        }

        // 更新VPN开关状态
        homeViewModel.setVpnOn(checked)
    }

    /**
     * Keeps the device-apply notify entry and dialog in step with the ticket settings. Without a
     * device-registration lab or without settings, both are removed. Otherwise the entry follows
     * toast type 2 with a hint, and a dialog opens for types 1 and 3 when the strategy key differs
     * from the last ticket's.
     */
    fun handleDeviceTicket(bean: DeviceTicketSettingBean?) {
        // 如果没有 lab或者没有DeviceRegister则不显示
        if (!homeViewModel.isLabHasDeviceReg || bean == null) {
            deviceTicketDialog?.dismiss()
            removeDeviceApplyNotify()
            return
        }

        // Example: enable true, toastType 3, strategyKey B and last ticket key A give true; equal
        // keys give false.
        val showNotice = bean.enable && bean.strategyKey != bean.lastTicket?.strategyKey &&
                (bean.toastType == 1 || bean.toastType == 3)

        if (bean.enable) {
            // The notify entry depends only on toast type 2 with a non-empty hint; other types
            // clear it.
            if (bean.toastType == 2 && !TextUtils.isEmpty(bean.globalHint)) {
                // 全局通知提示
                if (bean.strategyKey !== bean.lastTicket?.strategyKey) {
                    addDeviceApplyNotify(bean)
                } else {
                    removeDeviceApplyNotify()
                }
            } else {
                // 无需提示
                removeDeviceApplyNotify()
            }
        } else {
            // 无需提示
            removeDeviceApplyNotify()
        }

        // When no dialog is due, the dismiss listener is detached before dismissing, so its
        // handler does not run.
        if (!showNotice) {
            deviceTicketDialog?.setOnDismissListener(null)
            deviceTicketDialog?.dismiss()
            return
        }

        // A dialog that is already showing is left alone; a new one is only built for a live
        // activity.
        val currentDialog = deviceTicketDialog
        val currentShowing = currentDialog != null && currentDialog.isShowing
        if (!currentShowing) {
            removeDeviceApplyNotify()
            if (activity?.let { !it.isFinishing && !it.isDestroyed } == true) {
                // Type 3 with a changed key offers no negative button; other cases get the cancel
                // text.
                val forceDialog = bean.toastType == 3 && bean.strategyKey != bean.lastTicket?.strategyKey
                val noCancelBtn = !forceDialog
                val text =
                    if (!bean.description.isNullOrEmpty()) bean.description else getString(
                        R.string.device_apply_dialog_desc
                    )

                val dialog = DialogUtils.showDialog(
                    activity,
                    text,
                    4,
                    if (!bean.title.isNullOrEmpty()) bean.title else getString(R.string.device_apply_title),
                    getString(R.string.device_apply_dialog_btn),
                    if (!forceDialog) getString(R.string.alert_negative_btn) else null,
                    noCancelBtn,
                    false, 0, 0,
                    DeleteOtpDialogAction(2, bean, this),
                    DialogClickHandler(9)
                )
                // Kept so later calls can check, detach or dismiss it. The dismiss listener
                // receives the bean that produced the dialog.
                deviceTicketDialog = dialog
                dialog?.setOnDismissListener(DeviceTicketDismissListener(this, bean))
            }
        }
    }

    fun markVpnConnected() {
        (mVpnCardBinding.switchVpn as SwitchButton).setCheckedNoEvent(true)
        (mVpnCardBinding.vChart as SparkView).setBackgroundColor(Color.WHITE)
        (mVpnCardBinding.vChart as SparkView).setLineColor(Color.parseColor("#FF20E79B"))
        mVpnCardBinding.vBgLine.visibility = View.GONE
        mVpnCardBinding.layoutBg.setBackgroundResource(R.drawable.bg_vpn_line_on)
        // The node icon is made visible here only in Auto mode; named nodes keep the visibility
        // set by updateVpnNodeView.
        if ("Auto" == homeViewModel.currentVpnNode) {
            mVpnCardBinding.ivVpnNode.visibility = View.VISIBLE
        }
        vpnConnected = true
        animateSpeedChart()
        updateDelayMetrics()
    }

    /**
     * Advances the speed chart by one sample. It takes the next queued total or repeats the last
     * point, maps it to a height, drops the oldest point and appends the new one, then slides the
     * chart left by onePontDistance over 1 s.
     */
    fun animateSpeedChart() {
        var qpsData: Float? = homeViewModel.vpnQpsQueue.poll()
        if (ListUtils.isEmpty(homeViewModel.vpnSpeedList)) {
            homeViewModel.initVpnSpeedList(true)
        }
        // With an empty queue the last point is repeated, so the chart keeps moving at the
        // previous height.
        if (qpsData == null) {
            qpsData = homeViewModel.vpnSpeedList?.last
        }
        // 按流量区间换算成图表高度，最高 34
        val speedMbps = qpsData?.let {
            // The band is chosen by value: below 64 uses ceiling 64 and weight 28, below 128 uses
            // 128 and 32, below 1024 uses 1024 and 36. Higher bands divide by 1024 or 1024 twice
            // first. Example: 2000 falls in the 1024 to 32768 band, so normalize(1.95, 32) × 28.
            val factor =
                if (!(it < 64f)) {
                    if (!(it < 128f)) {
                        if (it < 1024f) {
                            HomeViewModel.normalize(it, 1024f) * 36
                        } else if (it < 32768f) {
                            HomeViewModel.normalize(it / 1024, 32f) * 28
                        } else if (it < 131072f) {
                            HomeViewModel.normalize(it / 1024, 128f) * 32
                        } else if (it < 1048576f) {
                            HomeViewModel.normalize(it / 1024, 1024f) * 36
                        } else if (it < 2097152f) {
                            HomeViewModel.normalize(it / 1024 / 1024, 2f) * 28
                        } else if (it < 5242880f) {
                            HomeViewModel.normalize(it / 1024 / 1024, 5f) * 32
                        } else {
                            HomeViewModel.normalize(it / 1024 / 1024, 10f) * 36
                        }
                    } else {
                        HomeViewModel.normalize(it, 128f) * 32
                    }
                } else {
                    HomeViewModel.normalize(it, 64f) * 28
                }
            // Heights are capped at 34.
            if (factor > 34.0f) 34.0f else factor
        }

        // Removing index 0 before appending keeps the list size constant whenever a height exists.
        homeViewModel.vpnSpeedList?.removeAt(0)
        speedMbps?.let { homeViewModel.vpnSpeedList?.add(it) }
        lineChartAdapter?.updateData(homeViewModel.vpnSpeedList)
        // fillAfter keeps the shifted position after the 1 s linear slide, and
        // VpnAnimationListener receives the animation callbacks.
        val translateAnimation: Animation =
            TranslateAnimation(
                0f,
                -homeViewModel.onePontDistance,
                0f,
                0f
            )
        translateAnimation.duration = 1000L
        translateAnimation.fillAfter = true
        translateAnimation.interpolator = LinearInterpolator()
        translateAnimation.setAnimationListener(VpnAnimationListener(this))
        (mVpnCardBinding.vChart as SparkView).startAnimation(translateAnimation)
    }

    /**
     * Does nothing when feedback is hidden or disabled. Otherwise it shows the popup over the root
     * at a y offset of 400 dp and schedules its hide 15 s later, restarting that delay on each
     * call.
     */
    fun showFeedbackPopup() {
        val hiddenFeedback = homeViewModel.isHiddenFeedback
        if (hiddenFeedback || !FeedbackEntryHelper.feedbackEnabled) {
            return
        }
        // Checks that the feedback icon exists before binding, then builds a popup that is neither
        // focusable nor closed by outside touches; tapping its root runs the feedback click
        // listener.
        if (this.feedbackPopup == null) {
            val view: View = LayoutInflater.from(this.context).inflate(
                R.layout.popup_layout_feedback,
                null,
                false
            )
            if (ViewBindings.findChildViewById<ImageView>(view, R.id.iv_feedback) == null) {
                throw NullPointerException(
                    "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.iv_feedback))
                )
            }

            feedbackBinding =
                DpopKeyStore(view as ConstraintLayout)

            this.feedbackPopup = PopupWindow(feedbackBinding?.root, -2, -2)
            feedbackPopup!!.isOutsideTouchable = false
            feedbackPopup?.isFocusable = false
            feedbackBinding?.root
                ?.setOnClickListener(BottomSheetClickListener(this, 8))
        }

        val popupWindow = feedbackPopup
        if (popupWindow != null) {
            val yOffset = DensityUtils.dp2px(
                TopGoApplication.instance.applicationContext,
                400.0f
            )
            popupWindow.showAtLocation(mBinding.root, 8388661, 0, yOffset)
        }

        // 延迟隐藏意见反馈页面
        mBinding.root.removeCallbacks(hideFeedbackRunnable)
        mBinding.root.postDelayed(hideFeedbackRunnable, 15000L)
    }

    /**
     * Removes the pending hide, dismisses the popup if it is showing, and always drops the popup
     * and its binding; dismiss errors are logged, not thrown.
     */
    fun dismissFeedbackPopup() {
        if (::mBinding.isInitialized) {
            mBinding.root.removeCallbacks(hideFeedbackRunnable)
        }
        try {
            if (feedbackPopup != null) {
                val popupWindow = if (feedbackPopup!!.isShowing) feedbackPopup else null
                popupWindow?.dismiss()
            }
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "mFeedbackPopupWindow dismiss error", e)
        }
        feedbackPopup = null
        feedbackBinding = null
    }

    /**
     * Returns the card to its off look: switch unchecked without events, proxy notice removed,
     * grey chart line, chart data cleared and delay row hidden. The notify layout is told both
     * before and after the reset.
     */
    fun resetVpnCard() {
        (mVpnCardBinding.switchVpn as SwitchButton).setCheckedNoEvent(false)
        removeProxyCheckNotify()
        mBinding.layoutNotifyInfo.resetVpnEventView()
        (mVpnCardBinding.vChart as SparkView).setLineColor(Color.parseColor("#FFE6E8Eb"))
        mVpnCardBinding.vBgLine.visibility = View.VISIBLE
        mVpnCardBinding.layoutBg.setBackgroundResource(R.drawable.bg_vpn_line_off)
        lineChartAdapter?.clearData()
        if ("Auto" == homeViewModel.currentVpnNode) {
            mVpnCardBinding.ivVpnNode.visibility = View.GONE
        }
        vpnConnected = false
        (mVpnCardBinding.layoutDelayStatus as LinearLayout).visibility = View.GONE
        mBinding.layoutNotifyInfo.performVpnKickOutEvent(false)
    }

    /**
     * Does nothing before the first proxy check; the layout is redrawn only when an entry was
     * actually removed.
     */
    fun removeProxyCheckNotify() {
        val bean = proxyCheckMsg ?: return
        notifyMessages?.let {
            if (it.remove(bean)) {
                mBinding.layoutNotifyInfo.updateNotifyInfos(notifyMessages)
            }
        }
    }

    /**
     * needDot is true when the ticket is enabled and its strategy key differs from the last one.
     * Any equal entry is removed first, and a new one is added at the top only in that case, so an
     * unchanged key ends with no entry.
     */
    fun addDeviceApplyNotify(data: DeviceTicketSettingBean) {
        val needDot =
            data.enable && data.strategyKey != data.lastTicket?.strategyKey
        val bean = WsNotifyMsgBean()
        bean.id = "device_apply"
        bean.content = data.globalHint

        bean.type = "device_apply"
        bean.link = data.h5Link

        if (notifyMessages == null) {
            notifyMessages = ArrayList()
        }
        notifyMessages?.let {
            if (it.contains(bean)) {
                it.remove(bean)
            }
        }

        if (needDot) {
            notifyMessages?.add(0, bean)
        }
        refreshNotifyList()
    }

    /**
     * Pushes notifyMessages as it is; a null list is passed through.
     */
    fun refreshNotifyList() {
        SdkUtils.bracketTag(logTag)
        mBinding.layoutNotifyInfo.updateNotifyInfos(notifyMessages)
    }

    /**
     * The expanded state shows account, password and a hide label with an up arrow. The collapsed
     * state hides them and shows the divider with a show label and a down arrow.
     */
    fun bindGuestWifiCard(bean: GuestWifiRecordBean) {
        val guestCard = mBinding.layoutGuestCard
        if (guestWifiViewModel.isGuestCardShowAll) {
            (guestCard.layoutGuestWifiPwd as ConstraintLayout).visibility = View.VISIBLE
            val pwd = bean.password
            (guestCard.tvGuestWifiPwd as AppCompatTextView).text = pwd
            (guestCard.tvGuestWifiAccount as AppCompatTextView).text = bean.account
            guestCard.vLine.visibility = View.GONE
            val hideText = getString(R.string.guest_wifi_card_hide)

            guestCard.tvShow.apply {
                text = hideText
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arr_top_blue, 0)
            }
        } else {
            (guestCard.layoutGuestWifiPwd as ConstraintLayout).visibility = View.GONE
            guestCard.vLine.visibility = View.VISIBLE
            val showText = getString(R.string.guest_wifi_card_show)
            guestCard.tvShow.apply {
                text = showText
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arr_down_blue, 0)
            }
        }
    }

    /**
     * Offline, the banner is shown, the switch disabled, polling stopped and the card reset.
     * Online, fixVpnStatus syncs the card before polling restarts and the switch is re-enabled.
     */
    fun updateNetworkState(hasInternet: Boolean) {
        mBinding.tvTips.visibility = if (hasInternet) View.GONE else View.VISIBLE
        mBinding.spaceTop.visibility = if (!hasInternet) View.VISIBLE else View.GONE
        mBinding.ivBg.setImageResource(if (hasInternet) R.drawable.bg_home_head else R.drawable.bg_home_no_network)
        vpnRouter.let {
            if (!hasInternet) {
                (mVpnCardBinding.switchVpn as SwitchButton).isEnabled = false
                it.stopStatusQuery()
                resetVpnCard()
                return
            }
            fixVpnStatus()
            it.startStatusQuery()
            SdkUtils.logInfo(logTag, "restartStatusQuery after network connected")
            (mVpnCardBinding.switchVpn as SwitchButton).isEnabled = true
        }
    }

    /**
     * Rebuilds the card layout with the same availability rule as onViewCreated.
     */
    fun refreshVpnSwitch() {
        when (vpnStatus) {
            -1 -> setupVpnCard(vpnEnabled)
            else -> setupVpnCard(vpnRouter.supportVpnMode.isNotEmpty())
        }
    }

    // 检查VPN是否应该激活
    fun isVpnNotActive(): Boolean {
        // Inverse of the card's availability rule: with a known status, no mode supported by the
        // router; with -1, vpnEnabled false.
        return if (vpnStatus != -1) {
            vpnRouter.supportVpnMode.isEmpty()
        } else {
            !vpnEnabled
        }
    }

    // VPN连接流程
    fun connectVpnFromCard(urlView: String?) {
        // A disabled mode shows its own dialog and aborts before any state changes.
        if (checkVpnModeDisabled()) return
        connectJob?.cancel()

        // A null URL is a manual connect and clears MFA and selected-URL state; a URL passed from
        // refreshNotifyState keeps them.
        if (urlView == null) {
            vpnStateViewModel.clearLoading()
            VpnSettingsViewModel.clearSelectedUrl(vpnStateViewModel)
        }
        SdkUtils.logInfo(logTag, "connectVpnFromHomeCard")

        // Puts the card into loading until a success, failure, status or rejection event calls
        // resetVpnCardLoading; MainActivity performs the actual connect.
        vpnConnecting = true
        (mVpnCardBinding.switchVpn as SwitchButton).setCheckedNoEvent(true)
        (mVpnCardBinding.switchVpn as SwitchButton).isEnabled = false
        (mVpnCardBinding.pbLeft as ProgressBar).visibility = View.GONE
        (mVpnCardBinding.pbRight as ProgressBar).visibility = View.VISIBLE
        (mVpnCardBinding.vChart as SparkView).setLineColor(Color.parseColor("#FF20E79B"))
        (activity as MainActivity).connectVpn(urlView)
    }

    /**
     * Returns the router's current dot only for a successful connection that has a location;
     * errors are logged and give null.
     */
    fun getCurrentDotBean(): VpnLocationBean.VpnDotBean? {
        try {
            val currentStatus = vpnRouter.currentStatus
            if (currentStatus != null && currentStatus.entity != null && currentStatus.entity.status == ConnStatus.ConnStatusSuccess) {
                val location = currentStatus.location
                if (location != null) {
                    return location.currentDotBean
                }
            }
            return null
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "[-] get vpn status error = ", e)
            return null
        }
    }

    /**
     * Saves the node name first. A named node shows its first dot's icon; Auto, matched
     * case-insensitively, shows the auto icon plus the live node's icon when connected.
     */
    fun updateVpnNodeView(location: VpnLocationBean) {
        homeViewModel.setCurrentVpnNode(location.name)

        if (!"Auto".equals(location.name, ignoreCase = true)) {
            val vpnDotBeans = location.vpnDotBeans
            val node = if (vpnDotBeans != null && vpnDotBeans.isNotEmpty()) vpnDotBeans[0] else null
            mVpnCardBinding.ivVpnAuto.visibility = View.GONE
            mVpnCardBinding.ivVpnNode.visibility = View.VISIBLE
            ImageLoader.with(this).loadImage(mVpnCardBinding.ivVpnNode, R.mipmap.ic_launcher, node?.icon)
            return
        }
        val currentDot = getCurrentDotBean()
        mVpnCardBinding.ivVpnAuto.setImageResource(R.drawable.ic_vpn_node_auto)
        mVpnCardBinding.ivVpnAuto.visibility = View.VISIBLE
        mVpnCardBinding.ivVpnNode.visibility = if (currentDot != null) View.VISIBLE else View.GONE
        ImageLoader.with(this).loadImage(mVpnCardBinding.ivVpnNode, R.mipmap.ic_launcher, currentDot?.icon)
    }

    /**
     * A blank saved ZTNA node name falls back to Auto before the location is built.
     */
    fun restoreSelectedNode() {
        val selectedName = ztnaNodeViewModel.selectedNode.nodeName
        val nodeName = if (selectedName.isBlank()) null else selectedName
        updateVpnNodeView(VpnLocationFactory.create(nodeName ?: "Auto"))
    }

    /**
     * The texts follow the switch: checked offers disconnect, unchecked offers connect. The
     * listener receives the same checked value.
     */
    fun showToggleConfirmDialog() {
        val isChecked = (mVpnCardBinding.switchVpn as SwitchButton).isChecked
        val title: String?
        val confirmText: String
        if (isChecked) {
            title = TopGoApplication.instance.getString(R.string.home_vpn_connect_dialog_title_disconnect)
            confirmText = TopGoApplication.instance.getString(R.string.home_vpn_connect_dialog_action2_disconnect)
        } else {
            title = TopGoApplication.instance.getString(R.string.home_vpn_connect_dialog_title_connect)
            confirmText = TopGoApplication.instance.getString(R.string.home_vpn_connect_dialog_action2_connect)
        }
        val cancelText = TopGoApplication.instance.getString(R.string.dialog_cancel)
        val dialogClickListener = ConnectDialogClickListener(this, isChecked)

        DialogUtils.showDialog(
            activity, null,
            2,
            title,
            confirmText,
            cancelText, true, true,
            0, 0, dialogClickListener,
            DialogClickHandler(7)
        )
    }

    /**
     * The when covers all three protocols, so adding a protocol value needs a branch here and in
     * onVpnModeChange.
     */
    fun updateVpnModeText() {
        val modeText = when (homeViewModel.currentVpnMode) {
            FinalVpnProtocol.FULL -> getString(R.string.home_fp_vpn_mode_full)
            FinalVpnProtocol.SPLIT -> getString(R.string.home_fp_vpn_mode_split)
            FinalVpnProtocol.PROXY -> getString(R.string.home_fp_vpn_mode_tgw)
        }
        mVpnCardBinding.tvVpnMode.text = modeText
    }

    /**
     * Mirrors the selected protocol and the supported modes in the dialog binding. Each supported
     * mode's row is shown, and the selected one gets its selected icon and a suffix label.
     * Descriptions switch to disabled text when the router disables their mode, and the proxy
     * option is dimmed to alpha 0.5 and disabled when the device is disabled.
     */
    fun updateVpnModeOptions(
        protocol: FinalVpnProtocol,
        supportModes: List<FinalVpnProtocol>,
        dialogBinding: VpnCardBinding
    ) {
        val fullSelected = protocol == FinalVpnProtocol.FULL
        val splitSelected = protocol == FinalVpnProtocol.SPLIT
        val proxySelected = protocol == FinalVpnProtocol.PROXY
        val supportProxy = supportModes.contains(FinalVpnProtocol.PROXY)
        val supportFull = supportModes.contains(FinalVpnProtocol.FULL)
        val supportSplit = supportModes.contains(FinalVpnProtocol.SPLIT)
        dialogBinding.root.visibility = if (supportFull) View.VISIBLE else View.GONE
        (dialogBinding.vVpnSet as ConstraintLayout).visibility = if (supportSplit) View.VISIBLE else View.GONE
        dialogBinding.ivDelayStatus.visibility = if (fullSelected) View.VISIBLE else View.GONE
        dialogBinding.ivVpnAuto.visibility = if (splitSelected) View.VISIBLE else View.GONE
        val fullText = dialogBinding.tvVpnDuration
        fullText.isSelected = fullSelected
        val splitText = dialogBinding.tvVpnUpload
        splitText.isSelected = splitSelected
        fullText.text = if (fullSelected) {
            getString(R.string.home_fp_vpn_mode_full) + getString(R.string.home_fp_vpn_config_mode_selected_label)
        } else {
            getString(R.string.home_fp_vpn_mode_full)
        }
        splitText.text = if (splitSelected) {
            getString(R.string.home_fp_vpn_mode_split) + getString(R.string.home_fp_vpn_config_mode_selected_label)
        } else {
            getString(R.string.home_fp_vpn_mode_split)
        }
        val splitDisabled = vpnRouter.isVpnModeDisabled(FinalVpnProtocol.SPLIT)
        dialogBinding.tvVpnNetSetting.setText(
            if (splitDisabled) R.string.home_fp_vpn_config_tgw_disabled else R.string.home_fp_vpn_config_split_desp
        )
        val fullDisabled = vpnRouter.isVpnModeDisabled(FinalVpnProtocol.FULL)
        dialogBinding.tvVpnDownload.setText(
            if (fullDisabled) R.string.home_fp_vpn_config_tgw_disabled else R.string.home_fp_vpn_config_full_desp
        )
        dialogBinding.ivDelayTipsStatus.setImageResource(
            if (fullSelected) R.drawable.home_body_fp_vpn_mode_full_selected
            else R.drawable.home_body_fp_vpn_mode_full_not_selected
        )
        dialogBinding.ivVpnNode.setImageResource(
            if (splitSelected) R.drawable.home_body_fp_vpn_mode_split_selected
            else R.drawable.home_body_fp_vpn_mode_split_not_selected
        )
        (dialogBinding.switchVpn as ConstraintLayout).visibility = if (!supportProxy) View.GONE else View.VISIBLE
        val proxyIcon = dialogBinding.layoutDelayStatus as ImageView
        proxyIcon.setImageResource(if (proxySelected) R.drawable.ic_vpn_mode_tgw_selected else R.drawable.ic_vpn_mode_tgw_normal)
        val proxyText = dialogBinding.vChart as TextView
        proxyText.isSelected = proxySelected
        proxyText.text = if (proxySelected) {
            getString(R.string.home_fp_vpn_mode_tgw) + getString(R.string.home_fp_vpn_config_mode_selected_label)
        } else {
            getString(R.string.home_fp_vpn_mode_tgw)
        }
        val deviceDisabled = ZtnaConnectionNoticeState.isDeviceDisabled()
        val proxyDesc = dialogBinding.layoutBg as TextView
        proxyDesc.setText(
            if (!deviceDisabled) R.string.home_fp_vpn_config_tgw_desp else R.string.home_fp_vpn_config_tgw_disabled
        )
        proxyDesc.setTextColor(
            resources.getColor(if (deviceDisabled) R.color.vpn_mode_disabled else R.color.text_activate_hint)
        )
        proxyText.isEnabled = !deviceDisabled
        proxyText.alpha = if (deviceDisabled) 0.5f else 1.0f
        proxyIcon.alpha = if (deviceDisabled) 0.5f else 1.0f
    }

    /**
     * Stores the bean's name as the current node. It then shows either the named node's first dot
     * and name, or, for Auto, the auto icon plus the live dot's icon and name, with Auto as the
     * text when not connected.
     */
    fun updateVpnNodeOption(bean: VpnLocationBean?, dialogBinding: VpnCardBinding) {
        if (bean != null) {
            val name = bean.name
            if (name != null) {
                homeViewModel.setCurrentVpnNode(name)
            }
        }
        var displayName = "Auto"
        val isAuto = "Auto".equals(bean?.name, ignoreCase = true)
        val nodeText = dialogBinding.tvVpnMode
        val nodeIcon = dialogBinding.pbRight as ImageView
        val autoIcon = dialogBinding.pbLeft as ImageView
        if (!isAuto) {
            val vpnDotBeans = bean?.vpnDotBeans
            val dot = if (vpnDotBeans != null && vpnDotBeans.isNotEmpty()) vpnDotBeans[0] else null
            autoIcon.visibility = View.GONE
            nodeIcon.visibility = View.VISIBLE
            ImageLoader.with(this).loadImage(nodeIcon, R.mipmap.ic_launcher, dot?.icon)
            if (bean != null) {
                val name = bean.name
                if (name != null) {
                    displayName = name
                }
            }
            nodeText.text = displayName
            return
        }
        SdkUtils.bracketTag(logTag)
        val currentDot = getCurrentDotBean()
        autoIcon.visibility = View.VISIBLE
        nodeIcon.visibility = if (currentDot != null) View.VISIBLE else View.GONE
        ImageLoader.with(this).loadImage(nodeIcon, R.mipmap.ic_launcher, currentDot?.icon)
        if (currentDot != null) {
            val name = currentDot.name
            if (name != null) {
                displayName = name
            }
        }
        nodeText.text = displayName
    }

    /**
     * Applies a mode or node chosen in the home dialog. It is ignored while a switch is running,
     * for unsupported protocols, or when the router rejects the mode. The target node name is
     * resolved per mode, and only a change of mode or node starts the switch, which updates UI and
     * saved settings before the router applies it.
     */
    fun switchVpnSelection(
        protocol: FinalVpnProtocol,
        dialogBinding: VpnCardBinding,
        supportModes: List<FinalVpnProtocol>,
        location: VpnLocationBean,
        currentMode: VpnInfoBean.VpnMode?
    ) {
        if (!modeSwitching && supportModes.contains(protocol)) {
            val router = vpnRouter
            if (!router.rejectDisabledVpnModeSwitch(protocol)) {
                val currentVpnMode = homeViewModel.currentVpnMode
                var name: String
                // Proxy uses the chosen location, with blank meaning Auto. The current WireGuard
                // mode keeps the chosen location. Another WireGuard mode uses its fitting location
                // or the chosen one, after a toast when the current node lacks that mode.
                if (protocol.isProxy) {
                    name = location.name
                    if (name.isBlank()) {
                        name = "Auto"
                    }
                } else if (protocol.vpnMode == currentMode) {
                    name = location.name
                } else {
                    if (!VpnUtils.isHasVpnNode(homeViewModel.currentWireGuardNode, protocol.vpnMode)) {
                        ToastUtils.show(
                            if (protocol == FinalVpnProtocol.SPLIT) R.string.vpn_err_not_support_split
                            else R.string.vpn_err_not_support_full
                        )
                    }
                    val fitVpnLocation = VpnUtils.getFitVpnLocation(activity, protocol.vpnMode)
                    name = fitVpnLocation?.name ?: location.name
                }
                // Example: the same protocol and node mean no change, so nothing happens; the same
                // protocol with a new node sends nodeChanged only.
                val modeChanged = protocol != currentVpnMode
                val sameNode = name == homeViewModel.currentVpnNode
                val nodeChanged = !sameNode
                if (modeChanged || !sameNode) {
                    vpnStateViewModel.clearLoading()
                    showProgressDialog(false)
                    modeSwitching = true
                    ZtnaSettingManager.Companion.getInstance().selectedMode = protocol
                    homeViewModel.setCurrentVpnMode(protocol)
                    updateVpnModeText()
                    updateVpnModeOptions(protocol, supportModes, dialogBinding)
                    // Only WireGuard selections are persisted through VpnModeUtils; the proxy
                    // selection is held by ZtnaSettingManager.
                    if (protocol.isWireGuard) {
                        VpnPrefs.saveMode(protocol.vpnMode)
                        VpnPrefs.saveNode(name)
                    }
                    // The callback is given the previous mode together with the new name, the
                    // location and the dialog binding.
                    router.applySelectionChange(
                        UnifiedVpnRouter.VpnSelectionChangeRequest(
                            UnifiedVpnRouter.ChangeSource.HOME_DIALOG,
                            protocol, name, modeChanged, nodeChanged, false
                        ),
                        VpnSelectionChangeCallback(this, protocol, name, currentVpnMode, location, dialogBinding)
                    )
                }
            }
        }
    }

    /**
     * Re-checks proxy health while the switch is on. An abnormal result puts one proxy-check entry
     * at the end of the list, and a normal one removes it; with the switch off the entry is
     * removed. The layout is redrawn each time.
     */
    fun refreshProxyCheckNotify() {
        if (!(mVpnCardBinding.switchVpn as SwitchButton).isChecked) {
            removeProxyCheckNotify()
            return
        }
        val proxyAbnormal = ProxyDetector.isProxyEnabled()
        val vpnProxyAbnormal = TelnetChecker.isVpnProxyAbnormal(TopGoApplication.instance)
        // The bean is created once with a fixed id and then reused, so later contains and remove
        // calls match it.
        if (proxyCheckMsg == null) {
            proxyCheckMsg = WsNotifyMsgBean().also { it.id = "proxy_check_failed" }
        }
        val bean = proxyCheckMsg ?: return
        if (!proxyAbnormal && !vpnProxyAbnormal) {
            notifyMessages?.let {
                if (it.contains(bean)) {
                    it.remove(bean)
                }
            }
        } else {
            val proxyFail = getString(
                R.string.diagnose_proxy_check_fail,
                TopGoApplication.instance.getString(com.umeng.umzid.R.string.app_name)
            )
            val vpnFail = getString(
                R.string.diagnose_proxy_vpn_check_fail,
                TopGoApplication.instance.getString(com.umeng.umzid.R.string.app_name)
            )
            // An abnormal system proxy takes precedence; the VPN text is used only when the VPN
            // proxy check alone fails.
            proxyCheckMsg?.content = if (!proxyAbnormal) vpnFail else proxyFail
            if (notifyMessages == null) {
                notifyMessages = ArrayList()
            }
            notifyMessages?.let {
                if (!it.contains(bean)) {
                    it.add(bean)
                }
            }
        }
        mBinding.layoutNotifyInfo.updateNotifyInfos(notifyMessages)
    }

    /**
     * Chooses the active protocol. The saved ZTNA selection wins if supported. With no saved
     * selection, proxy is chosen when the vpn_selected check returns -1 and the cached setting
     * enables proxy by default; otherwise the saved WireGuard mode is used. An unsupported choice
     * falls back to the first supported mode, which is then saved.
     */
    fun resolveVpnProtocol(): FinalVpnProtocol {
        val supportVpnMode = vpnRouter.supportVpnMode
        val companion = ZtnaSettingManager.Companion
        val selectedMode = companion.getInstance().selectedMode
        // A saved selection is returned unchanged when the supported list is empty.
        if (selectedMode != null) {
            if (!supportVpnMode.contains(selectedMode) && supportVpnMode.isNotEmpty()) {
                val protocol = supportVpnMode[0]
                companion.getInstance().selectedMode = protocol
                return protocol
            }
            return selectedMode
        }
        if (MMKV.mmkvWithID("vpn_selected").decodeInt("selected_mode_int", -1) == -1) {
            val cachedSetting = companion.getInstance().cachedSetting
            if (cachedSetting != null && cachedSetting.proxyEnable && cachedSetting.isDefaultTGW) {
                return FinalVpnProtocol.PROXY
            }
        }
        // Example: a saved full mode while only split and proxy are supported returns the first
        // supported entry and saves it.
        if (!supportVpnMode.contains(FinalVpnProtocol.fromWireGuardMode(VpnPrefs.getMode())) &&
            supportVpnMode.isNotEmpty()
        ) {
            val protocol = supportVpnMode[0]
            companion.getInstance().selectedMode = protocol
            return protocol
        }
        return FinalVpnProtocol.fromWireGuardMode(VpnPrefs.getMode())
    }

    /**
     * Returns false when the resolved protocol is allowed. Otherwise it shows a dismiss-only
     * notice with the router's message for that protocol and puts the card fully back to off, so
     * callers abort their connect.
     */
    fun checkVpnModeDisabled(): Boolean {
        val protocol = resolveVpnProtocol()
        val router = vpnRouter
        if (!router.isVpnModeDisabled(protocol)) {
            return false
        }
        val context = requireContext()
        val builder = ConfirmDialogBuilder(context)
        builder.title = context.getText(R.string.home_vpn_disabled_notice_title) as String
        builder.message = context.getText(router.getVpnDisabledDialogMessageRes(resolveVpnProtocol())) as String
        builder.type = 4
        builder.cancelable = true
        val knownText = getString(R.string.dialog_btn_known)
        val listener = DialogClickHandler(11)
        builder.positiveText = knownText
        builder.positiveListener = listener
        builder.create().show()
        vpnConnecting = false
        homeViewModel.setVpnOn(false)
        resetVpnCard()
        resetVpnCardLoading()
        return true
    }

    /**
     * Shows the delay row only when the metrics entry is enabled and the live node supports
     * detection. The latest event in the stored queue decides the icon: 300 ms or more is bad, 100
     * to 299 is medium with tips, and below 100 is good. A missing or unreadable queue counts as 0
     * ms.
     */
    fun updateDelayMetrics() {
        val currentNode: VpnLocationBean.VpnDotBean? = getCurrentDotBean()
        val showVpnMetrics = MMKV.mmkvWithID("vpn_config").decodeBool("show_vpn_metrics_entry", false)
        SdkUtils.logInfo(
            logTag,
            "showVpnMetrics = $showVpnMetrics, isProtocolDetectEnable=${currentNode?.isProtocolDetectEnable}"
        )
        if (showVpnMetrics && currentNode != null && currentNode.isProtocolDetectEnable) {
            // 获取延迟状态
            val delayStr = (vpnChartEventKvLazy.value as VpnChartEventKV).kv.decodeString(
                "delay_event_queue",
                ""
            )
            SdkUtils.bracketTag("VpnChartEventKV")
            var event: VpnDelayEvent? = null
            if (delayStr != null && delayStr.length > 0) {
                try {
                    val queue: LinkedList<VpnDelayEvent> = TopGoApplication.getGson().fromJson(
                        delayStr,
                        object : TypeToken<LinkedList<VpnDelayEvent>>() {}.type
                    )
                    // Only the last event of the queue is used.
                    if (!queue.isEmpty()) {
                        event = queue.last
                    }
                } catch (e: Exception) {
                    SdkUtils.logError("VpnChartEventKV", "loadQueue error", e)
                    event = null
                }
            }
            if (event == null) {
                event = VpnDelayEvent()
                event.delay = 0L
                event.time = System.currentTimeMillis()
            }
            (mVpnCardBinding.layoutDelayStatus as LinearLayout).visibility = View.VISIBLE
            (mVpnCardBinding.layoutDelayStatus as LinearLayout).setOnClickListener(BottomSheetClickListener(this, 0))
            val delay = event.delay
            if (delay >= 300L) {
                mVpnCardBinding.ivDelayStatus.setImageResource(R.drawable.ic_vpn_card_delay_kale)
                mVpnCardBinding.ivDelayTipsStatus.visibility = View.VISIBLE
                mVpnCardBinding.ivDelayTipsStatus.setImageResource(R.drawable.ic_vpn_card_delay_kale_tips)
            } else if (delay >= 100L) {
                mVpnCardBinding.ivDelayStatus.setImageResource(R.drawable.ic_vpn_card_delay_mid)
                // 显示tips
                mVpnCardBinding.ivDelayTipsStatus.visibility = View.VISIBLE
                mVpnCardBinding.ivDelayTipsStatus.setImageResource(R.drawable.ic_vpn_card_delay_mid_tips)
            } else {
                mVpnCardBinding.ivDelayStatus.setImageResource(R.drawable.ic_vpn_card_delay_good)
                mVpnCardBinding.ivDelayTipsStatus.visibility = View.GONE
            }
        } else {
            (mVpnCardBinding.layoutDelayStatus as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * Casts the shared lazy store on each call; the store itself is created only once.
     */
    fun multiProcessKv(): MultiProcessKv {
        return this.multiProcessKvLazy.value as MultiProcessKv
    }
}
