/*
 * Drives the login screen. On creation it styles the status bar, reads a login token from the
 * launching intent, and requests APM, SDK and SPA configuration through four activity-scoped view
 * models. Their results come back through LiveData observers registered in initViewModel. Each
 * result goes to a perform* handler that starts monitoring, stores availability settings,
 * initialises push once, or opens the knock screen. Intents that arrive later through onNewIntent
 * follow the same token path and are offered first to the login fragment shown in the navigation
 * host.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.ApmConfigBean
import com.bytedance.topgo.bean.SdkConfigBean
import com.bytedance.topgo.bean.protobuf.KnockBean
import com.bytedance.topgo.fragment.LoginAccountFirstFragment
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.viewmodel.ApmViewModel
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.bytedance.topgo.viewmodel.SdkConfigViewModel
import com.bytedance.topgo.viewmodel.SpaViewModel
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R
import kotlinx.coroutines.launch
import unnamed.ApmStarter
import unnamed.ApmCommonUtils
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.DisasterToleranceManager
import unnamed.SdkUtils
import unnamed.PushModule
import unnamed.SpaStatusChecker
import unnamed.StateMarkers
import unnamed.StatusBarHelper
import unnamed.TimeoutScheduler

class LoginActivity : BaseActivity() {
    private val loginViewModel: LoginViewModel by viewModels()
    private val mApmViewModel: ApmViewModel by viewModels()
    private val sdkConfigViewModel: SdkConfigViewModel by viewModels()
    private val spaViewModel: SpaViewModel by viewModels()


    /**
     * The fallback block runs when there is no login fragment, or when its handler yields null.
     * For example, "?token=abc" posts "abc" to the view model, while a link with no token or an
     * empty one opens the main activity instead.
     */
    private fun performLoginToken(intent: Intent?) {
        if (intent == null) {
            return
        }
        try {
            val uri: Uri? = intent.data
            uri?.let {
                val loginFragment = mLoginFirstFragment
                loginFragment?.handleLoginUri(it)
                     ?: {
                        val loginToken = it.getQueryParameter("token")
                         if (!TextUtils.isEmpty(loginToken)) {
                             loginViewModel.mAuthToken.postValue(loginToken)
                         } else {
                             SplashActivity.startMainActivity(this)
                         }
                    }.invoke()
            }
        } catch (ex: Exception) {
            SdkUtils.logInfo("LoginActivity", "handle login uri failed: $ex")
            SplashActivity.startMainActivity(this)
        }
    }

    /**
     * This is looked up again on every access. It is null when the nav host is missing or when its
     * primary fragment is a different destination.
     */
    private val mLoginFirstFragment: LoginAccountFirstFragment?
        get() {
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.login_nav_host)
            val fragment = navHostFragment?.childFragmentManager?.primaryNavigationFragment
            return fragment as? LoginAccountFirstFragment
        }

    /**
     * The observers are bound to this activity's lifecycle, so results are delivered only while it
     * is active. loginViewModel is handed to the base class as the screen's main view model.
     */
    override fun initViewModel(): BaseViewModel {
        mApmViewModel.apmConfigInfo.observe(this@LoginActivity) {
            performApmConfigInfo(it)
        }
        sdkConfigViewModel.sdkConfigInfo.observe(this@LoginActivity) {
            performSdkConfigInfo(it)
        }
        spaViewModel.getMCurrentKnockDetectResp().observe(this@LoginActivity) {
            performSpaDetect(it)
        }
        return loginViewModel
    }

    /**
     * Handles a link delivered to an already running instance, reusing the same parsing as
     * onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        performLoginToken(intent)
    }

    /**
     * A null bean is ignored. The monitoring helper starts only when its enable flag is true.
     */
    fun performApmConfigInfo(apmConfigInfo: ApmConfigBean?) {
        apmConfigInfo ?: return
        apmConfigInfo.apmplus?.let {
            if (it.enable) {
                ApmStarter.start()
            }
        }
        apmConfigInfo.availability?.let {
            AppConfig.getInstance()
            AppConfig.of(4, "Global").putBoolean(
                "apm_availability_enable",
                it.enable
            )
            AppConfig.getInstance().putInt(it.vpnDetailMetricRatio, "vpn_detail_metric_ratio")
            // Reporting needs both interval and maxReport to convert to Int; if either is null,
            // reporting is skipped. The enable flag and thresholds are stored whatever happens
            // here.
            it.interval?.toInt()?.let { metricInterval ->
                it.maxReport?.toInt()?.let { rate ->
                    ApmCommonUtils.initApmEvents(
                        metricInterval,
                        rate,
                        it.vpnDetailMetricRatio,
                        it.enable
                    )
                }
            }
            AppConfig.getInstance().putInt(it.vpnConnectTimeoutThreshold, "vpn_connect_timeout_threshold")
            AppConfig.getInstance().putInt(it.vpnDisconnectTimeoutThreshold, "vpn_disconnect_timeout_threshold")
        }
    }

    /**
     * Only a bean with systemPushEnable set has any effect.
     */
    fun performSdkConfigInfo(sdkConfigInfo: SdkConfigBean?) {
        sdkConfigInfo?.let {
            if (it.systemPushEnable) {
                val scope = lifecycleScope
                val applicationContext = TopGoApplication.instance.applicationContext
                val pushInitHandler = PushModule.pushInitHandler
                // push is initialised only once
                if (!pushInitHandler.initialized) {
                    SdkUtils.logInfo("PushInitHandlerImpl", "init Push")
                    // The flag is set before the coroutine starts, so a second config result
                    // arriving while init is still running does not start it again.
                    pushInitHandler.initialized = true
                    scope.launch {
                        pushInitHandler.initPush(applicationContext)
                    }
                }
            }
        }
    }



    /**
     * The current login fragment always sees the response first. Nothing else happens unless
     * data.enable is true.
     */
    fun performSpaDetect(resp: KnockBean.response) {
        val loginFragment = mLoginFirstFragment
        loginFragment?.handleSpaResponse(resp)
        if (resp.data?.enable == true) {
            // the knock page is skipped for this response code or when an auth code is already stored
            if (10110710 != resp.code &&
                TextUtils.isEmpty(MMKV.mmkvWithID("spa").decodeString("key_spa_auth_code", ""))
            ) {
                Intent(this, SpaKnockActivity::class.java).apply {
                    putExtra("from_page", "page_login")
                    startActivity(this)
                }
            }
            // This check runs whenever SPA is enabled, whether or not the knock screen was opened.
            SpaStatusChecker.check()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.makeStatusBarTransparent(this)
        StatusBarHelper.setStatusBarAlpha(this, 112)
        StatusBarHelper.setDarkStatusBar(this)
        setContentView(R.layout.activity_login_account)
        // The intent's token is handled before any configuration request is sent.
        performLoginToken(intent)
        mApmViewModel.getApmConfig { }

        //尝试获取初始化Push配置
        sdkConfigViewModel.getSdkConfig()

        if (AppConfig.getInstance().getBoolean("activate_spa_enable")) {
            //尝试Spa探测
            spaViewModel.tryDetectSpa()
            // A second status check is scheduled 10000 ms later, independent of the detection
            // result.
            TimeoutScheduler.schedule({ SpaStatusChecker.check() }, 10000L)
        }


        val enableBackupDomain = AppConfig.getInstance().getBoolean("activate_enable_backup_domain")
        val backupHost = TopGoHost.getBackupHost()
        // The loop check starts only when the flag is on and the backup host is non-empty.
        if (enableBackupDomain && backupHost!!.isNotEmpty()) {
            DisasterToleranceManager.startLoopCheck()
        }
    }

    companion object {
        /** The APM config request's error callback (CallbackDispatcher 21): the failure is ignored. */
        @JvmStatic
        fun ignoreThrowable(t: Throwable?): Any = Unit
    }
}
