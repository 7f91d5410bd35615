/*
 * The home screen's data, shared by MainActivity and its fragments (activityViewModels): the
 * signed-in user, the lab tools and apps, the banner, the default OTP, the tenant config and the
 * feature flags, and the client settings with the server's Date header. It also keeps the VPN
 * card's state across the fragment's views: whether the VPN is on, the mode and the node chosen
 * for each mode, and the traffic samples the card's chart draws.
 */
package com.bytedance.topgo.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.BannerBean
import com.bytedance.topgo.bean.FlagResultListBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.bean.LoginResult
import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.bean.TenantConfigBean
import com.bytedance.topgo.bean.UserInfo
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.bean.ZtnaSettingBean
import com.bytedance.topgo.network.BaseDataSource
import com.bytedance.topgo.network.RxUtils
import com.bytedance.topgo.network.error.ActionError
import com.bytedance.topgo.source.ConfigRepository
import com.bytedance.topgo.source.ZtnaApi
import com.volcengine.corplink.R
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.HomeApi
import unnamed.ClearableLiveData
import unnamed.OtpConfigStore
import unnamed.OtpDbHelper
import unnamed.SdkUtils
import unnamed.SourceHolder
import unnamed.ToastUtils
import unnamed.VpnAndTgwSettingResult

class HomeViewModel(application: Application) : BaseViewModel(application) {
    private val store by lazy { createStore() }
    private val repository by lazy { createRepository() }
    private val api by lazy { createApi() }

    private fun homeApi() = api as HomeApi
    private fun otpStore() = store as OtpConfigStore

    val userInfo = ClearableLiveData<UserInfo>()
    val labList = ClearableLiveData<List<LabInfoBean>>()
    val appList = ClearableLiveData<ApplicationListBean>()
    val banner = ClearableLiveData<List<BannerBean>>()
    val otpInfo = ClearableLiveData<LoginResult>()
    val otpAddResult = ClearableLiveData<OTPBean?>()
    val tenantConfigInfo = ClearableLiveData<TenantConfigBean>()
    val flagResultBean = ClearableLiveData<FlagResultListBean>()
    val settingInfo = ClearableLiveData<VpnSettingBean>()
    val vpnAndTgwSetting = ClearableLiveData<VpnAndTgwSettingResult>()
    val vpnStatus = ClearableLiveData<Int>()
    val vpnEnable = ClearableLiveData<Boolean>()

    /** The banners last shown, kept when a later answer fails. */
    var banner_2: List<BannerBean>? = null

    /** Set from the feature flags: the feedback entry is hidden for this company. */
    var isHiddenFeedback = false
    var vpnSplitOnly = false

    /** Whether the lab tools hold the device registration entry (the device-apply notices need it). */
    val isLabHasDeviceReg: Boolean
        get() = labList.value?.any { it.link?.contains("trust_device") == true } == true

    /** OTP accounts the user added by hand. */
    val customOtpCount: Int
        get() = otpStore().store.decodeInt(otpStore().countKey, 0)

    // ---- VPN card state ----
    private var vpnOn = false
    val isVpnOn: Boolean get() = vpnOn

    fun setVpnOn(on: Boolean) {
        vpnOn = on
    }

    private var networkChangeTipsShown = false
    val isAlreadyShowNeworkChangeTips: Boolean get() = networkChangeTipsShown

    fun setAlreadyShowNeworkChangeTips(shown: Boolean) {
        networkChangeTipsShown = shown
    }

    /** The node chosen for each mode; the two WireGuard modes share theirs. */
    private val nodes = HashMap<FinalVpnProtocol, String>()

    @set:JvmName("assignCurrentVpnMode")
    var currentVpnMode: FinalVpnProtocol = FinalVpnProtocol.SPLIT

    fun setCurrentVpnMode(mode: FinalVpnProtocol) {
        currentVpnMode = mode
    }

    val currentVpnNode: String
        get() = nodes[currentVpnMode] ?: AUTO

    val currentWireGuardNode: String
        get() = nodes[FinalVpnProtocol.SPLIT] ?: AUTO

    fun setCurrentVpnNode(node: String?) {
        setNodeForMode(currentVpnMode, node)
    }

    fun setNodeForMode(mode: FinalVpnProtocol, node: String?) {
        val name = if (node.isNullOrEmpty()) AUTO else node
        if (mode.isWireGuard) {
            nodes[FinalVpnProtocol.SPLIT] = name
            nodes[FinalVpnProtocol.FULL] = name
        } else {
            nodes[mode] = name
        }
    }

    /** Traffic totals waiting to be drawn, one per status update. */
    val vpnQpsQueue = ConcurrentLinkedQueue<Float>()

    /** The chart's points (heights), oldest first. */
    var vpnSpeedList: LinkedList<Float>? = null

    /** How far the chart slides per point, in pixels. */
    var onePontDistance = 0f

    /**
     * Starts the chart over with flat points. With [measure], the distance between two points is
     * worked out again from the screen width the card spans.
     */
    fun initVpnSpeedList(measure: Boolean) {
        val points = LinkedList<Float>()
        repeat(CHART_POINTS) { points.add(0f) }
        vpnSpeedList = points
        vpnQpsQueue.clear()
        if (measure) {
            val metrics = getApplication<Application>().resources.displayMetrics
            val cardWidth = metrics.widthPixels - 32 * metrics.density
            onePontDistance = cardWidth / (CHART_POINTS - 2)
        }
    }

    // ---- requests ----

    fun getUserInfo() {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) { homeApi().getUserInfo() }
                val info = response.data
                if (response.code == 0 && info != null) {
                    AppConfig.saveUserInfo(info)
                    userInfo.value = info
                } else if (response.code != 0) {
                    handleNetworkError(ActionError(response.code, response.message, response.action, response.logoutReason))
                }
            } catch (t: Throwable) {
                handleNetworkError(t, false)
            }
        }
    }

    /** The lab tools, answered first from the cache of "/api/lab" and then from the server. */
    fun getLabList() {
        (repository as ConfigRepository).loadLab(object : unnamed.ConfigCallback<List<LabInfoBean>> {
            override fun loadSuccess(model: List<LabInfoBean>?) {
                labList.value = model ?: emptyList()
            }

            override fun loadFail(e: Throwable) {
                handleNetworkError(e, false)
            }
        })
    }

    fun getApps() {
        launch({ homeApi().getApps() }, appList, showFailMsg = false, ignoreError = true)
    }

    fun getBanner() {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) { homeApi().getBanner() }
                if (response.code == 0) {
                    banner_2 = response.data ?: emptyList()
                    banner.value = banner_2
                }
            } catch (t: Throwable) {
                SdkUtils.logError(TAG, "getBanner failed", t)
            }
        }
    }

    /** Records a banner tap. */
    fun reportClickBanner(url: String) {
        SdkUtils.logInfo(TAG, "banner clicked: $url")
    }

    fun getOtp() {
        launch({ homeApi().getOtp() }, otpInfo, ignoreError = true)
    }

    fun getTenantConfig() {
        RxUtils.processRxObservable((repository as ConfigRepository).service.getTenantConfig(),
            object : BaseDataSource.LoadCallback<TenantConfigBean> {
                override fun loadSuccess(model: TenantConfigBean?) {
                    tenantConfigInfo.value = model
                }

                override fun loadFail(e: Throwable) {
                    handleNetworkError(e, false)
                }
            })
    }

    fun getFeatureFlagConfig() {
        launch({ homeApi().getFeatureFlagConfig(FLAG_KEYS) }, flagResultBean, ignoreError = true)
    }

    /**
     * The client settings and, where the company has it, the ZTNA setting. The answer's Date
     * header is handed on with them (the OTP clock follows the server's).
     */
    fun getVpnAndTgwSetting() {
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) { homeApi().getSetting() }
                val body = response.body()
                if (body == null) {
                    SdkUtils.logError(TAG, "getVpnAndTgwSetting: http ${response.code()}", null)
                    return@launch
                }
                if (body.code != 0) {
                    handleNetworkError(ActionError(body.code, body.message, body.action, body.logoutReason), false)
                    return@launch
                }
                val setting = body.data ?: return@launch
                val tgwSetting: ZtnaSettingBean? = withContext(Dispatchers.IO) {
                    try {
                        ApiClient.instance.createService(ZtnaApi::class.java).getZtnaSetting().data
                    } catch (t: Throwable) {
                        SdkUtils.logError(TAG, "ztna setting unavailable", t)
                        null
                    }
                }
                settingInfo.value = setting
                vpnAndTgwSetting.value = VpnAndTgwSettingResult(response.headers().getDate("date"), setting, tgwSetting)
            } catch (t: Throwable) {
                handleNetworkError(t, false)
            }
        }
    }

    // ---- OTP accounts added by scanning ----

    fun saveOtpByScan(url: String?, order: Int) {
        val bean = OtpDbHelper.getInstance().saveOtpUrl(url, order)
        if (bean == null) {
            ToastUtils.show(R.string.otp_not_support)
        } else {
            otpStore().addOtpUrl(bean.url)
        }
        otpAddResult.value = bean
    }

    fun saveOtpUrlListByScan(urls: List<*>, order: Int) {
        urls.forEachIndexed { i, url -> saveOtpByScan(url?.toString(), order + i) }
    }

    fun saveCustomOtpUrl(url: Any?, order: Int) {
        OtpDbHelper.getInstance().saveOtpUrl(url?.toString(), order)
    }

    companion object {
        private const val TAG = "HomeViewModel"
        private const val AUTO = "Auto"
        private const val CHART_POINTS = 30

        /** The feature flags the client reads. */
        private const val FLAG_KEYS = "common.config.client_feedback_hidden,common.config.client_web_open_by_browser"

        /** [value] as a share of [max], at most 1. */
        @JvmStatic
        fun normalize(value: Float, max: Float): Float = if (max <= 0f) 0f else (value / max).coerceIn(0f, 1f)

        @JvmStatic
        fun createStore(): Any = OtpConfigStore()

        @JvmStatic
        fun createRepository(): Any = SourceHolder.defaultSource

        @JvmStatic
        fun createApi(): Any = ApiClient.instance.createService(HomeApi::class.java)
    }
}
