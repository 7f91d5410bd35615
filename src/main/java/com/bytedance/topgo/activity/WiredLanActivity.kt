/*
 * Shows the wired-network account and password from the view model, letting the user copy them,
 * toggle password visibility and reset the password. onCreate sets up the screen and calls
 * loadData; the wifiSetting observer then runs performSetting, which caches the bean under
 * "guest_wifi_setting", checks the wired status and fills the views. A reset goes confirm dialog →
 * resetWiredPassword → resetResult → refreshPassword → refreshPasswordResult, which re-renders and
 * then calls disconnectWifi. disconnectWifi reads the cached bean, and the helper it creates is
 * stored in wifiUtil so onDestroy can unregister its receivers.
 */
package com.bytedance.topgo.activity

import android.content.DialogInterface
import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.utils.wifi.WifiConnectionReceiver
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.viewmodel.EmployeeWifiViewModel
import com.volcengine.corplink.R
import unnamed.ActivityWiredLanBinding
import unnamed.AppConfig
import unnamed.BaseViewModel
import com.bytedance.topgo.utils.NetworkUtils
import unnamed.LanguageUtil
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.ClipboardUtils
import unnamed.WifiConnectHelper
import unnamed.AppSupport
import java.util.Locale

class WiredLanActivity : BaseActivity() {
    private lateinit var mBinding: ActivityWiredLanBinding
    private val mViewModel: EmployeeWifiViewModel by viewModels()

    /**
     * False means the password is masked; the show-password icon flips it, and updatePwdState
     * reads it.
     */
    private var isPwdStateShow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.makeStatusBarTransparent(this)
        StatusBarHelper.setStatusBarAlpha(this, 112)
        StatusBarHelper.setLightStatusBar(this)
        mBinding = ActivityWiredLanBinding.inflate(LayoutInflater.from(this))
        setContentView(mBinding.root)
        initTitle()

        mBinding.ivWatermark.visibility = View.VISIBLE
        val language = LanguageUtil.getLanguage(this)
        // The Chinese watermark is used only when the app language equals the Chinese language
        // code; every other language gets the default drawable.
        val res = if (language == Locale.CHINESE.language) {
            R.drawable.ic_corplink_watermark_zh
        } else {
            R.drawable.ic_corplink_watermark
        }
        mBinding.ivWatermark.setImageResource(res)

        // Runs after the binding and title bar exist; the result arrives later through the
        // wifiSetting observer.
        loadData()
    }

    /**
     * Does cleanup only if disconnectWifi created a helper. It unregisters the helper's three
     * receivers and clears its callback, listener and result receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Release the receivers and callbacks held by the helper
        wifiUtil?.let { helper ->
            val receiver: WifiConnectionReceiver? = helper.connectionReceiver
            val activity: FragmentActivity = helper.mContext
            WifiConnectHelper.unregisterSafely(activity, receiver)
            WifiConnectHelper.unregisterSafely(activity, helper.wifiStateReceiver)
            WifiConnectHelper.unregisterSafely(activity, helper.fallbackConnectionReceiver)
            helper.callback = null
            helper.pendingConnect = null
            helper.fallbackConnectionReceiver = null
        }
    }

    /**
     * Stays null until disconnectWifi finds a matching SSID, so onDestroy may have nothing to
     * release.
     */
    private var wifiUtil: WifiConnectHelper? = null

    private fun loadData() {
        showLoadingDialog()
        mViewModel.getWifiSetting()
    }

    private fun refreshPassword() {
        mViewModel.refreshPassword()
    }

    /**
     * Any resetResult code other than 0 goes to handleCommonMessage. For refreshPasswordResult,
     * performSetting runs first so the new bean is cached before disconnectWifi reads it.
     */
    override fun initViewModel(): BaseViewModel {
        mViewModel.resetResult.observe(this) {
            if(it.code==0) {
                ToastUtils.show(Toast.LENGTH_SHORT, getString(R.string.wired_reset_password_success))
                refreshPassword()
            }else{
                mViewModel.handleCommonMessage(mViewModel.resetResult.value)
            }
        }
        mViewModel.wifiSetting.observe(this) {
            performSetting(it)
        }
        mViewModel.refreshPasswordResult.observe(this) {
            performSetting(it)
            disconnectWifi()
        }
        return mViewModel
    }

    private fun initViews(setting: WifiSettingBean.EmployeeSetting?) {
        // btnMode1 is enabled only here, so a null setting leaves it as the layout defines it.
        if (setting == null) return
        mBinding.btnMode1.isEnabled = true
        setting.account?.let {
            mBinding.tvWifiAccount.text = it
            mBinding.ivCopyAccount.visibility = View.VISIBLE
            mBinding.ivCopyAccount.setOnClickListener { _ ->
                ClipboardUtils.copyText(it)
                ToastUtils.show(Toast.LENGTH_SHORT, getString(R.string.guest_wifi_account_copy_success))
            }
        }
        // With a null password, the copy and show icons stay at their layout visibility and get no
        // listeners.
        setting.password?.let { password ->
            updatePwdState(password)
            mBinding.ivCopyPassword.visibility = View.VISIBLE
            mBinding.ivShowPassword.visibility = View.VISIBLE
            mBinding.ivShowPassword.setOnClickListener {
                // Flips the flag and then redraws the field with the same captured password.
                isPwdStateShow = !isPwdStateShow
                updatePwdState(password)
            }
            mBinding.ivCopyPassword.setOnClickListener {
                ClipboardUtils.copyText(password)
                ToastUtils.show(Toast.LENGTH_SHORT, getString(R.string.guest_wifi_password_copy_success))
            }
        }

        mBinding.btnMode1.setOnClickListener {
            // Formats account and password together into one string resource, passing them as they
            // are, even when null.
            ClipboardUtils.copyText(getString(R.string.wired_account_pwd_text, setting.account, setting.password))
            ToastUtils.show(Toast.LENGTH_SHORT, getString(R.string.guest_wifi_account_pwd_copy_success))
        }

        mBinding.tvReset.setOnClickListener {
            showResetPwdDialog()
        }
    }

    fun showResetPwdDialog() {
        // Nothing happens until a setting has been loaded. A confirmed dialog triggers the reset
        // request.
        mViewModel.wifiSetting.value?.let { _ ->
            DialogUtils.showConfirmDialog(
                this,
                getString(R.string.wired_reset_dialog_label),
                getString(R.string.wired_reset_dialog_title),
                getString(R.string.alert_positive_btn),
                false
            ) { _, _ ->
                mViewModel.resetWiredPassword()
            }
        }
    }

    private fun performSetting(it: WifiSettingBean?) {
        // The bean is cached before the null check, so a null result is stored as well.
        AppConfig.getInstance().putObject(it, "guest_wifi_setting")
        if (it == null) return
        val wiredSetting = it.wiredSetting
        // A missing wired setting or any status other than 0 closes the screen. For example,
        // status 1 shows the expired toast and finishes.
        if (wiredSetting == null || wiredSetting.status != 0)  {
            ToastUtils.show(R.string.license_wired_expired_tips)
            finish()
            return
        }
        initViews(it.wiredSetting)
    }

    private fun disconnectWifi() {
        // Acts only with fine-location permission. The Wi‑Fi is removed only when the current SSID
        // is one of the employee SSID names in the cached bean.
        if (AppSupport.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            var wifiSsid = NetworkUtils.getWifiSsid().removeSurrounding("\"")
            val wifiEntranceSsidList =
                (AppConfig.getInstance().getObject("guest_wifi_setting", null) as? WifiSettingBean)?.employeeSetting?.ssidList?.map { t->t.name }
            if(wifiEntranceSsidList?.contains(wifiSsid)==true) {
                val helper = WifiConnectHelper(this, lifecycleScope)
                wifiUtil = helper
                helper.disconnectAndRemove(wifiSsid!!)
            }
        }
    }

    /**
     * When masked, the overlay is visible, the show icon is used and the text is empty. When
     * shown, the overlay is gone, the hide icon is used and the real password appears.
     */
    private fun updatePwdState(password: String) {
        val textVisibility = if (isPwdStateShow) View.GONE else View.VISIBLE
        mBinding.ivPwdMask.visibility = textVisibility

        val toggleImgRes = if (isPwdStateShow) R.drawable.ic_wifi_pwd_hide else R.drawable.ic_wifi_pwd_show
        mBinding.ivShowPassword.setImageResource(toggleImgRes)

        val textPwdValue = if (isPwdStateShow) password else ""
        mBinding.tvWifiPassword.text = textPwdValue
    }

    private fun initTitle() {
        (mBinding.layoutTitlebar.root.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            StatusBarHelper.getStatusBarHeight(TopGoApplication.instance)
        mBinding.layoutTitlebar.title.text = getString(R.string.wired_network_title)
        mBinding.layoutTitlebar.ivBack.setOnClickListener {
            onBackPressed()
        }
        mBinding.layoutTitlebar.ivBack.visibility = View.GONE
    }

    companion object {
        /** The reset dialog's OK (DialogClickListener3 default kind): asks for a new wired password. */
        @JvmStatic
        fun onResetConfirmed(activity: WiredLanActivity, dialog: DialogInterface?, which: Int) {
            activity.mViewModel.resetWiredPassword()
        }
    }
}
