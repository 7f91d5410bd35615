/*
 * Shows a safe-mode screen: it binds the layout by hand, makes the status bar transparent and
 * dark, and wires the buttons and the upgrade text to SafeModeClickListener. When an online host
 * is configured, initViewModel creates FeedbackViewModel and HomeViewModel and observes their
 * results. If AppConfig has the "lgn" key, onCreate then sends a "crash report" feedback under a
 * loading dialog and refreshes settings and OTP time. Update info cached under "upgrade_info" in
 * the crash-record MMKV store is parsed into vpnSetting. getApkFilePath turns a setting's md5 into
 * an APK path in the external cache directory, and onActivityResult hands installation to
 * mInstallUtil.
 */
package com.bytedance.topgo.safemode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.UpgradeWrapperActivity
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.viewmodel.FeedbackViewModel
import com.bytedance.topgo.viewmodel.HomeViewModel
import com.tencent.mmkv.MMKV
import com.volcengine.corplink.R
import java.io.File
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.CrashRecordCache
import unnamed.ItemCountryCodeBinding
import unnamed.StatusBarHelper
import unnamed.FunctionObserver
import unnamed.ViewModelCallback
import unnamed.SafeModeClickListener
import unnamed.SettingAndOtpTimeCallback

class SafeModeActivity : UpgradeWrapperActivity() {
    lateinit var binding: ItemCountryCodeBinding
    val TAG = "SafeModeActivity"
    /**
     * Null when no online host is set; every use below is a safe call, so the matching step is
     * then skipped.
     */
    var feedbackViewModel: FeedbackViewModel? = null
    var homeViewModel: HomeViewModel? = null
    /**
     * Filled only from the cached update info in onCreate; stays null when nothing is cached.
     */
    var vpnSetting: VpnSettingBean? =null

    override fun initViewModel(): BaseViewModel? {
        // Both view models are created only with a non-empty online host; otherwise neither
        // observer is attached and null is returned as the activity's view model.
        if (!TextUtils.isEmpty(TopGoHost.getOnlineHost())) {
            feedbackViewModel = ViewModelProvider(this).get(FeedbackViewModel::class.java)
            homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        }
        feedbackViewModel?.result?.observe(
            this,
            FunctionObserver(
                3,
                ViewModelCallback(
                    this,
                    14
                )
            )
        )
        homeViewModel?.vpnAndTgwSetting?.observe(this, FunctionObserver(3, SettingAndOtpTimeCallback(this)))
        return feedbackViewModel
    }

    fun getApkFilePath(vpnSetting: VpnSettingBean) : String{
        val externalCacheDir = this.getExternalCacheDir()
        var upgradeDir = File(externalCacheDir, "upgradedir")
        if (!upgradeDir.exists()) {
            upgradeDir.mkdirs()
        }
        val md5: String = vpnSetting.md5
        val sb = StringBuilder()
        val len = md5.length
        // Trims characters whose code is at most ' ' (space and control characters) from both
        // ends, as String.trim does. While st is 0, off skips leading ones, and the first visible
        // character switches st to 1. Then count shrinks past trailing ones. For example, "
        // ab12\n" gives off 2 and count 6, so the name is "ab12.apk"; an all-blank md5 yields just
        // ".apk".
        var st = 0
        var off = 0
        var count = len
        while (off < count) {
            val chVal = if (st == 0) off else count - 1
            val cp = md5[chVal].toInt()
            val skip = cp <= ' '.toInt()
            if (st == 0) {
                if (!skip) {
                    st = 1
                    continue
                }
                off++
                continue
            }
            if (!skip) {
                break
            }
            count--
        }
        val filePath = sb.append(md5.subSequence(off, count).toString())
        val finalStr = filePath.append(".apk").toString()
        return File(upgradeDir, finalStr).absolutePath
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Installs only when the returning activity reported RESULT_OK for request code 2018;
        // other codes or a cancel get only the superclass handling.
        if (resultCode == Activity.RESULT_OK && requestCode == 2018) {
            mInstallUtil?.install()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_safe_mode, null, false)
        // 依次查找必需的子视图，缺失时记录其ID用于报错
        var missingId = R.id.btn_retry
        val btnRetry = ViewBindings.findChildViewById<Button>(view, R.id.btn_retry)
        if (btnRetry != null) {
            missingId = R.id.btn_send_log
            val btnSendLog = ViewBindings.findChildViewById<Button>(view, R.id.btn_send_log)
            if (btnSendLog != null) {
                missingId = R.id.iv_tips
                if (ViewBindings.findChildViewById<ImageView>(view, R.id.iv_tips) != null) {
                    missingId = R.id.tv_tips_title
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_tips_title) != null) {
                        missingId = R.id.tv_upgrade
                        val tvUpgrade = ViewBindings.findChildViewById<TextView>(view, R.id.tv_upgrade)
                        if (tvUpgrade != null) {
                            // Only the root, the retry, send-log and upgrade views and two fixed
                            // values go into the binding; iv_tips and tv_tips_title are checked
                            // for presence but not kept.
                            binding = ItemCountryCodeBinding(
                                view as ConstraintLayout, btnRetry, btnSendLog, tvUpgrade, 5, false
                            )
                            StatusBarHelper.makeStatusBarTransparent(this)
                            StatusBarHelper.setStatusBarAlpha(this, 112)
                            StatusBarHelper.setDarkStatusBar(this)
                            // setContentView runs only after every required view was found, so a
                            // layout missing one throws before anything is shown.
                            setContentView(binding.root as ConstraintLayout)
                            AppConfig.getInstance()
                            // Feedback and the settings refresh run only when the "lgn" key is
                            // present; the loading dialog appears only if the feedback view model
                            // exists.
                            if (AppConfig.containsKey("lgn")) {
                                feedbackViewModel?.let {
                                    showLoadingDialog()
                                    it.feedback(true, null, null, 6, "4", "crash report")
                                }
                                homeViewModel?.getVpnAndTgwSetting()
                            }
                            (binding.second as Button).visibility = View.VISIBLE
                            (binding.second as Button).setOnClickListener(SafeModeClickListener(0, this))
                            (binding.third as TextView).setOnClickListener(SafeModeClickListener(1, this))
                            (binding.first as Button).setOnClickListener(SafeModeClickListener(2, this))
                            // The update info is read from the crash-record MMKV store; a missing
                            // key returns the "" default, so vpnSetting stays null.
                            val mk = CrashRecordCache.INSTANCE.getStore().mmkv as MMKV
                            var updateInfoStr = mk.getString("upgrade_info", "")
                            if (!updateInfoStr.isNullOrEmpty()) {
                                val updateInfo: VpnSettingBean.UpdateInfo = TopGoApplication.getGson()
                                    .fromJson(updateInfoStr, VpnSettingBean.UpdateInfo::class.java) as VpnSettingBean.UpdateInfo
                                // Only the update field of the new VpnSettingBean is set; its
                                // other fields keep their defaults.
                                vpnSetting = VpnSettingBean().apply { update = updateInfo }
                            }
                            return
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null; missingId was set just before that lookup, so a
        // layout without tv_upgrade names tv_upgrade in the exception.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object{
        const val DEFAULT_FLAG = 0
    }
}
