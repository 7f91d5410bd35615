/*
 * Runs a device-trust registration screen: it lists the user's trusted devices and quota, and
 * walks the user through getting a client certificate and presenting it to the server. Data flows
 * from DeviceRegisterViewModel LiveData into the observers set up in initViewModel, which update
 * the views and start the next step. Registration goes performRegisterDevice, then createCert,
 * then performByodCertInfo, which builds a certificate string and opens a guide page to install
 * it. On return, performCertCheck finds the key in KeyChain, or falls back to the system chooser,
 * and trustDevice sends a JWT built from the certificate serial and key. The persisted
 * "key_cert_config_success" flag in mBYODKV sets the button state and decides which step
 * registration resumes from.
 */
package com.bytedance.topgo.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.security.KeyChain
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.activity.adapter.ByodTrustedDevicesAdapter
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.BYODCertInfoBean
import com.bytedance.topgo.bean.BYODTrustResultBean
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.bean.DeviceTrustedBean
import com.bytedance.topgo.bean.DeviceTrustedConfig
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.viewmodel.DeviceRegisterViewModel
import com.volcengine.corplink.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CertPreferenceStore
import unnamed.BaseViewModel
import unnamed.DeviceRegisterBinding
import unnamed.ByodStateEvent as DeviceStateChangedEvent
import unnamed.DeviceUtils
import org.greenrobot.eventbus.EventBus as EventDispatcher
import unnamed.StatusBarHelper
import unnamed.TimeoutScheduler
import unnamed.LayoutTitlebarBinding as TitleBarBinding
import unnamed.AppConfig
import unnamed.SdkUtils
import wireguard.Wireguard
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.Locale
import javax.security.auth.x500.X500Principal

class DeviceRegisterActivity : BaseActivity() {
    companion object {
        private const val TAG = "DeviceRegisterActivity"

        /** The certificate install guide's result (DelegatingCallback 3): checks the certificate again after RESULT_OK. */
        @JvmStatic
        fun onInstallCertResult(activity: DeviceRegisterActivity, result: ActivityResult) {
            if (result.resultCode == android.app.Activity.RESULT_OK) {
                activity.updateState()
                activity.showLoadingDialog()
                activity.performCertCheck()
            }
        }

        /** The remove-certificate dialog's cancel (DialogClickHandler 4). */
        @JvmStatic
        fun onCancelRemoveCert(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        /** The untrust-device dialog's cancel (DialogClickHandler 5). */
        @JvmStatic
        fun onCancelDialog(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        /** The trust request failed (RepairAction 4): the loading goes and the certificate failure is shown. */
        @JvmStatic
        fun onTrustDeviceError(activity: DeviceRegisterActivity) {
            activity.hideLoadingDialog()
            activity.showCertCheckFailedDialog()
        }

        /** A trusted device row's remove click (DispatchConsumer 4): asks before removing the device. */
        @JvmStatic
        fun onTrustDeviceClick(activity: DeviceRegisterActivity, bean: DeviceTrustedBean.TrustedDeviceBean) {
            bean.did?.let {
                activity.showUnTrustDeviceDialog(it)
            }
        }
        /**
         * Joined with getCertCNSuffix(true) from the view model to form the KeyChain alias that
         * performCertCheck looks up directly, before falling back to the chooser.
         */
        const val NAME_BYOD_CERT_PREFIX = "APPD-MO-"

        /**
         * Matched in onActivityResult; a RESULT_OK there sets the cert-config flag before checking
         * the certificate again.
         */
        const val FLAG_CONFIG_REQUEST_CODE = 101

        /** DeviceRegisterCallback 0: the device list failed to load (as loadData's error callback). */
        @JvmStatic
        fun onLoadDataError(activity: DeviceRegisterActivity, error: Throwable): Any {
            activity.hideLoadingDialog()
            activity.updateTrustedDeviceList()
            return Unit
        }

        /** DeviceRegisterCallback 1-4: the view-model results this activity's observers handle. */
        @JvmStatic
        fun onTrustedDeviceConfig(activity: DeviceRegisterActivity, config: DeviceTrustedConfig): Any =
            activity.performTrustedConfig(config)

        @JvmStatic
        fun onTrustedDeviceChanged(activity: DeviceRegisterActivity, bean: DeviceTrustedBean?): Any =
            activity.performTrustedDevice(bean)

        @JvmStatic
        fun onByodCertInfo(activity: DeviceRegisterActivity, bean: BYODCertInfoBean?): Any =
            activity.performByodCertInfo(bean)

        @JvmStatic
        fun onTrustDeviceResult(activity: DeviceRegisterActivity, response: BaseResponse<*>?): Any =
            @Suppress("UNCHECKED_CAST")
            activity.performTrustDeviceResult(response as BaseResponse<BYODTrustResultBean>?)

        /** DeviceRegisterCallback 5: the untrust answer; this device's own removal also drops its certificate state. */
        @JvmStatic
        fun onUnTrustDeviceResult(activity: DeviceRegisterActivity, bean: CommonStringResultBean): Any {
            if ("success" == bean.result && DeviceUtils.getDeviceId(TopGoApplication.instance.applicationContext) == activity.mCurrentUnRegisterDid) {
                activity.mDeviceRegisterViewmodel.byodCertInfoData.clear()
                EventDispatcher.getDefault().post(DeviceStateChangedEvent())
                activity.mBYODKV.setConfigSuccess(false)
            }
            activity.loadData()
            return Unit
        }
    }

    /**
     * True only while a trust attempt uses the key found under the prefixed alias; on failure this
     * routes to the system chooser instead of the failure dialog, and the chooser clears it so a
     * second failure ends in the failure dialog.
     */
    private var useDefaultCert = false
    /**
     * Only ever cleared in the code here, when the config request returns.
     */
    private var isShowCertInstall = false
    private val mDeviceRegisterViewmodel by viewModels<DeviceRegisterViewModel>()
    /**
     * Assigned by hand in onCreate before any other method touches it; every method that reads
     * views depends on that.
     */
    private lateinit var mBinding: DeviceRegisterBinding
    private val mBYODKV by lazy { CertPreferenceStore() }
    private val mAdapter = ByodTrustedDevicesAdapter()
    /**
     * Holds the device id of the last unregister request so the result observer can tell whether
     * this device itself was removed.
     */
    private var mCurrentUnRegisterDid = ""
    /**
     * Its result callback restarts the certificate check after the guide page returns RESULT_OK.
     */
    private var installCertLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_device_register, null, false)

        // 按布局顺序查找子 View，缺失时抛出异常
        fun <T : View> requireView(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val btnCertCheck = requireView<Button>(R.id.btn_cert_check)
        val btnRegister = requireView<Button>(R.id.btn_register)
        requireView<ImageView>(R.id.iv_none)
        requireView<LinearLayout>(R.id.layout_bottom)
        val layoutEmpty = requireView<LinearLayout>(R.id.layout_empty)
        val titleLayout = TitleBarBinding.bind(requireView<View>(R.id.layout_titlebar))
        val rvDevices = requireView<RecyclerView>(R.id.rv_devices)
        val tvDesc = requireView<TextView>(R.id.tv_desc)
        requireView<TextView>(R.id.tv_device_label)
        val tvDeviceLimit = requireView<TextView>(R.id.tv_device_limit)
        requireView<TextView>(R.id.tv_none_desc)
        val tvPrivacy = requireView<TextView>(R.id.tv_privacy)
        val tvRemoveCertHelp = requireView<TextView>(R.id.tv_remove_cert_help)
        // The argument order must match the DeviceRegisterBinding constructor; the views are
        // passed positionally.
        mBinding = DeviceRegisterBinding(
            view as ConstraintLayout, btnCertCheck, btnRegister, layoutEmpty, titleLayout,
            rvDevices, tvDesc, tvDeviceLimit, tvPrivacy, tvRemoveCertHelp
        )

        StatusBarHelper.makeStatusBarTransparent(this)
        StatusBarHelper.setStatusBarAlpha(this, 112)
        StatusBarHelper.setDarkStatusBar(this)

        // Content and mBinding must be ready before initTitle, initView and loadData, which all
        // read views through mBinding.
        setContentView(mBinding.root)

        // 注册 launcher（在 onCreate 中注册，生命周期安全）
        installCertLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                updateState()
                showLoadingDialog()
                performCertCheck()
            }
        }
        initTitle()
        initView()
        loadData()
    }

    /**
     * Clears the flag first, so updateState shows the plain register label and
     * performRegisterDevice skips the direct cert check and goes on to the cached cert info or a
     * new createCert.
     */
    private fun doRetryRegisterDevice() {
        mBYODKV.setConfigSuccess(false)
        updateState()
        performRegisterDevice()
    }

    /**
     * The quota link's visibility is set later by performTrustedConfig, depending on whether the
     * config has quota approval text.
     */
    private fun initTitle() {
        mBinding.titleLayout.moreAction.text = getString(R.string.device_register_device_quota)
        mBinding.titleLayout.title.text = getString(R.string.device_register_title)
        mBinding.titleLayout.ivBack.setOnClickListener {
            onBackPressed()
        }
        mBinding.titleLayout.moreAction.setOnClickListener {
            // Both quotas fall back to 0 when the device list has not loaded yet.
            val userMaxQuota = mDeviceRegisterViewmodel.trustedDeviceBean.value?.userMaxQuota ?: 0
            val applyMaxQuota = mDeviceRegisterViewmodel.trustedDeviceBean.value?.applyMaxQuota ?: 0
            val intent = Intent(this, BYODApplyQuotaActivity::class.java)
            intent.putExtra(BYODApplyQuotaActivity.EXTRA_USER_MAX_QUOTA, userMaxQuota)
            intent.putExtra(BYODApplyQuotaActivity.EXTRA_APPLY_MAX_QUOTA, applyMaxQuota)
            startActivity(intent)
        }
    }

    private fun initView() {
        // Rows without a did give no dialog, since the listener only acts on a non-null did.
        mAdapter.setOnUnRegisterListener({ bean ->
            bean.did?.let {
                showUnTrustDeviceDialog(it)
            }
        })
        mBinding.rvDevices.layoutManager = LinearLayoutManager(this)
        mBinding.rvDevices.adapter = mAdapter
        mBinding.btnRegister.setOnClickListener {
            performRegisterDevice()
        }
        mBinding.btnCertCheck.setOnClickListener {
            performCertCheck()
        }
        mBinding.tvPrivacy.setOnClickListener {
            // When the server gives no privacy text or an empty one, the page falls back to the
            // bundled asset page; the same fallback pattern is used for the other guide links.
            val url = mDeviceRegisterViewmodel.trustedDeviceConfig.value?.dynamicText?.privacyStatement?.content.let {
                if (it.isNullOrEmpty()) {
                    "file:///android_asset/byod-privacy-statement-android/index.html"
                } else {
                    it
                }
            }
            openLocalHtml(url, getString(R.string.byod_device_register_privacy))
        }
        mBinding.tvRemoveCertHelp.setOnClickListener {
            val url = mDeviceRegisterViewmodel.trustedDeviceConfig.value?.dynamicText?.rmCertGuide?.content.let {
                if (it.isNullOrEmpty()) {
                    "file:///android_asset/byod-remove-certificate-android/index.html"
                } else {
                    it
                }
            }
            openLocalHtml(url, getString(R.string.byod_device_register_remove_cert_help))
        }
    }

    /**
     * Only the confirm button sends the unregister request; cancel just closes the dialog.
     */
    private fun showUnTrustDeviceDialog(did: String) {
        DialogUtils.showDialog(
            this,
            this.getString(R.string.byod_unregister_device_desc), 4,
            this.getString(R.string.byod_unregister_device),
            TopGoApplication.instance.getString(R.string.account_mfa_confirm),
            TopGoApplication.instance.getString(R.string.byod_unregister_device_dialog_cancel),
            true, false,
            { dialog: DialogInterface, _: Int ->
                dialog.cancel()
                tryUnRegisterDevice(did)
            }, { dialog: DialogInterface, _: Int ->
                dialog.cancel()
            })
    }

    /**
     * Each observer is bound to this activity's lifecycle and turns one view-model result into a
     * UI update or the next registration step.
     */
    override fun initViewModel(): BaseViewModel {
        mDeviceRegisterViewmodel.trustedDeviceConfig.observe(this) { config: DeviceTrustedConfig ->
            performTrustedConfig(config)
        }
        mDeviceRegisterViewmodel.trustedDeviceBean.observe(this) { bean: DeviceTrustedBean? ->
            performTrustedDevice(bean)
        }
        mDeviceRegisterViewmodel.byodCertInfoData.observe(this) { bean: BYODCertInfoBean? ->
            performByodCertInfo(bean)
        }
        mDeviceRegisterViewmodel.trustDeviceResult.observe(this) { response: BaseResponse<BYODTrustResultBean>? ->
            performTrustDeviceResult(response)
        }
        // Local cleanup happens only when the server says "success" and the removed did equals
        // this device's id: cached cert info is cleared, a state-change event is posted and the
        // config flag is reset. The list is reloaded in every case.
        mDeviceRegisterViewmodel.unTrustDeviceResult.observe(this) { bean: CommonStringResultBean ->
            if ("success" == bean.result && DeviceUtils.getDeviceId(TopGoApplication.instance.applicationContext) == mCurrentUnRegisterDid) {
                mDeviceRegisterViewmodel.byodCertInfoData.clear()
                EventDispatcher.getDefault().post(DeviceStateChangedEvent())
                mBYODKV.setConfigSuccess(false)
            }
            loadData()
        }
        return mDeviceRegisterViewmodel
    }

    /**
     * Handles results of requests started with FLAG_CONFIG_REQUEST_CODE; any other request code is
     * ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FLAG_CONFIG_REQUEST_CODE) {
            isShowCertInstall = false
            if (resultCode == RESULT_OK) {
                mBYODKV.setConfigSuccess(true)
                updateState()
                showLoadingDialog()
                performCertCheck()
            } else {
                SdkUtils.logError("EmployeeWifiCertFragment", "failed to install byod cert, user cancel", null)
            }
        }
    }

    /**
     * Two separate requests: the config result arrives through the trustedDeviceConfig observer,
     * and the device list callback hides the loading dialog and redraws the list from the current
     * LiveData value.
     */
    private fun loadData() {
        mDeviceRegisterViewmodel.getTrustedDeviceConfig()
        mDeviceRegisterViewmodel.getTrustedDevice {
            hideLoadingDialog()
            updateTrustedDeviceList()
        }

    }

    private fun openLocalHtml(url: String?, title: String?) {
        val intent = Intent(this, LocalHtmlActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * Turns server cert data into an installable certificate. The loading dialog is hidden first
     * on every path, so early returns never leave it showing.
     */
    private fun performByodCertInfo(bean: BYODCertInfoBean?) {
        hideLoadingDialog()
        if (bean == null) {
            showToast(getString(R.string.byod_device_register_create_cert_failed))
            return
        }
        val rootCert = bean.rootCert
        val certChain = bean.certChain
        val certId = bean.certId
        // The certId is stored before the cert is built, so later trustDevice calls can send it
        // even if generation fails.
        if (certId != null) {
            try {
                mBYODKV.preferences.putString("key_cert_id", certId).apply()
            } catch (e: Exception) {
                SdkUtils.logError("BYODKV", "failed to saveCertId, certId = $certId", e);
            }
        }
        // When rootCert or certChain is missing or empty, nothing further happens and no message
        // is shown.
        if (!rootCert.isNullOrEmpty() && !certChain.isNullOrEmpty()) {
            val privateKey = mDeviceRegisterViewmodel.privateKey
            var resultStr: String?
            try {
                // Pairs the view model's private key with the chain; any exception is treated the
                // same as an empty result.
                resultStr =
                    Wireguard.generateWifiP12Cert4BYOD(privateKey, bean.certChain);
            } catch (e: Exception) {
                resultStr = null
                SdkUtils.logError(TAG, "downloadAndSaveCert failed to generateWifiP12Cert", e)
            }
            if (TextUtils.isEmpty(resultStr)) {
                SdkUtils.logError(TAG, "downloadAndSaveCert resultStr is empty", null)
                showToast(getString(R.string.byod_device_register_create_cert_failed))
                return
            }
            // The result must split on "|" into exactly seven fields, e.g. "a|b|c|d|e|f|g"; only
            // the first field is passed on as the certificate data.
            val finalArr = resultStr!!.split("\\|".toRegex()).toTypedArray()
            if (finalArr.size != 7) {
                showToast(getString(R.string.byod_device_register_create_cert_failed))
                SdkUtils.logError(TAG, "resultArr length=${resultStr.length}", null);
                return
            }
            val certStr: String = finalArr[0]

            val intent = Intent(this, DeviceRegisterLocalHtmlActivity::class.java)
            intent.putExtra("title", title)

            val url = mDeviceRegisterViewmodel.trustedDeviceConfig.value?.dynamicText?.registerGuide?.content.let {
                if (it.isNullOrEmpty()) {
                    "file:///android_asset/byod-device-register-guide-android/index.html"
                } else {
                    it
                }
            }

            intent.putExtra("url", url)
            intent.putExtra("data_cert", certStr)
            // The guide page gets the cert string as "data_cert"; its RESULT_OK comes back through
            // installCertLauncher.
            installCertLauncher?.launch(intent)
        }
    }

    /**
     * Loads the key and chain on the IO dispatcher, then switches to Main to either present them
     * or open the chooser. Runs in the view model's scope.
     */
    private fun performCertCheck() {

        SdkUtils.logInfo(TAG, "performCertCheck")
        mDeviceRegisterViewmodel.viewModelScope.launch {
            val privateKeyAndCert = withContext(Dispatchers.IO) {
                try {
                    // For example a suffix "X" gives the alias "APPD-MO-X"; a missing alias or a
                    // lookup error makes the result null.
                    val certName = NAME_BYOD_CERT_PREFIX + mDeviceRegisterViewmodel.getCertCNSuffix(true)
                    SdkUtils.logInfo(TAG, "choosePrivateKeyAlias certName: $certName")
                    val privateKey = KeyChain.getPrivateKey(this@DeviceRegisterActivity, certName)
                    val certChain = KeyChain.getCertificateChain(this@DeviceRegisterActivity, certName)
                    Pair(privateKey, certChain)
                } catch (e: Exception) {
                    SdkUtils.logError(TAG, "choosePrivateKeyAlias failed", e)
                    null
                }
            }
            // Both the key and the chain must be non-null to use the default alias; otherwise the
            // user picks a certificate by hand.
            if (privateKeyAndCert?.first != null && privateKeyAndCert.second != null) {
                withContext(Dispatchers.Main) {
                    useDefaultCert = true
                    trustDevice(privateKeyAndCert.first, privateKeyAndCert.second)
                }
            } else {
                useDefaultCert = false
                SdkUtils.logInfo(TAG, "choosePrivateKeyAlias privateKeyAndCert is null")
                withContext(Dispatchers.Main) {
                    showSystemChooseCertDialog()
                }
            }
        }


    }

    /**
     * Does nothing unless the config says trust is needed. It resumes from the furthest step
     * reached: an installed cert is checked, cached cert info with a certId is reinstalled, and
     * only otherwise is a new cert requested.
     */
    private fun performRegisterDevice() {
        val needTrusted = mDeviceRegisterViewmodel.trustedDeviceConfig.value?.needTrusted == true
        if (!needTrusted) {
            return
        }
        var configSuccess: Boolean
        try {
            configSuccess = mBYODKV.preferences.getBoolean("key_cert_config_success", false)
        } catch (e: Exception) {
            configSuccess = false
            SdkUtils.logError("BYODKV", "failed to get cert config success", e)
        }
        if (configSuccess) {
            performCertCheck()
            return
        }
        val byodCertInfo = mDeviceRegisterViewmodel.byodCertInfoData.value
        if (byodCertInfo != null && !TextUtils.isEmpty(byodCertInfo.certId)) {
            performByodCertInfo(byodCertInfo)
            return
        }
        // The createCert result comes back through the byodCertInfoData observer into
        // performByodCertInfo, which hides this dialog.
        showLoadingDialog(false)
        mDeviceRegisterViewmodel.createCert()
    }

    /**
     * Code 0 is success. On failure, a key taken from the default alias gets one more try through
     * the chooser before the failure dialog is shown.
     */
    private fun performTrustDeviceResult(response: BaseResponse<BYODTrustResultBean>?) {
        SdkUtils.logInfo(TAG, "performTrustDeviceResult $response, useDefaultCert="+useDefaultCert)
        hideLoadingDialog()
        if (response?.code == 0) {
            EventDispatcher.getDefault().post(DeviceStateChangedEvent())
            // The register button and description are hidden right away; loadData then refreshes
            // the list showing the newly trusted device.
            mBinding.btnRegister.visibility = View.GONE
            mBinding.tvDesc.visibility = View.GONE
            loadData()
            if (response.data?.hasRedundantCert == true) {
                showRemoveCertDialog()
            }
        } else {
            if (useDefaultCert) {
                showSystemChooseCertDialog()
                return
            }
            showCertCheckFailedDialog()
        }
    }

    /**
     * Caches the config under "device_trusted_config", fills the bottom notice and shows the quota
     * link only when quota approval text exists.
     */
    private fun performTrustedConfig(config: DeviceTrustedConfig) {
        SdkUtils.logInfo(TAG, "performTrustedConfig $config, quotaApproval=${config.dynamicText?.quotaApproval?.content}")
        AppConfig.getInstance().putObject(config, "device_trusted_config")
        SdkUtils.logInfo(TAG, "performTrustedConfig $config, bottomNotice=${config.dynamicText?.bottomNotice}")
        if (config.dynamicText?.bottomNotice != null) {
            // A notice whose content is null leaves the previous description text in place, while
            // a missing notice clears it.
            config.dynamicText?.bottomNotice!!.content?.let {
                mBinding.tvDesc.text = it
            }
        } else {
            mBinding.tvDesc.text = ""
        }
        if (config.dynamicText?.quotaApproval == null) {
            mBinding.titleLayout.moreAction.visibility = View.GONE
        } else {
            mBinding.titleLayout.moreAction.visibility = View.VISIBLE
        }
        // Called last so the register button reflects the needTrusted value of the config that
        // just arrived.
        updateState()
    }

    /**
     * A null bean or list shows the empty layout and leaves the adapter unchanged. An empty list
     * also shows the empty layout but is still passed on, so the adapter is updated with no rows.
     */
    private fun performTrustedDevice(bean: DeviceTrustedBean?) {
        SdkUtils.logInfo(TAG, "trustedDeviceBean=$bean")
        if (bean == null) {
            showEmptyLayout()
            return
        }
        // The limit text is formatted from userMaxQuota before the list is checked, so it shows
        // even when no devices are trusted.
        val limit = getString(R.string.device_register_limit, bean.userMaxQuota)
        mBinding.tvDeviceLimit.text = limit
        val trustedDevice = bean.trustedDevice
        if (trustedDevice == null) {
            showEmptyLayout()
            return
        }
        if (trustedDevice.isEmpty()) {
            showEmptyLayout()
        } else {
            mBinding.layoutEmpty.visibility = View.GONE
            mBinding.rvDevices.visibility = View.VISIBLE
        }
        SdkUtils.logInfo(TAG, "trustedDevice size=" + trustedDevice.size)
        mAdapter.updateData(trustedDevice)
    }

    private fun showCertCheckFailedDialog() {
        SdkUtils.logInfo(TAG, "showCertCheckFailedDialog")
        DialogUtils.showDialog(
            this,
            this.getString(R.string.byod_cert_check_failed_desc), 4,
            this.getString(R.string.byod_cert_check_failed),
            TopGoApplication.instance.getString(R.string.byod_cert_retry_register),
            TopGoApplication.instance.getString(R.string.dialog_cancel),
            true, false,
            { dialog: DialogInterface, _: Int ->
                dialog.cancel()
                // Retry restarts registration with the config flag cleared. Cancel only hides the
                // loading dialog.
                doRetryRegisterDevice()
            }, { dialog: DialogInterface, _: Int ->
                dialog.cancel()
                hideLoadingDialog()
            })
    }

    private fun showEmptyLayout() {
        mBinding.layoutEmpty.visibility = View.VISIBLE
        mBinding.rvDevices.visibility = View.GONE
    }

    private fun showRemoveCertDialog() {
        DialogUtils.showDialog(
            this,
            this.getString(R.string.byod_remove_cert_dialog_desc), 4,
            this.getString(R.string.byod_remove_cert_dialog_title),
            TopGoApplication.instance.getString(R.string.byod_device_register_remove_cert_help),
            TopGoApplication.instance.getString(R.string.alert_btn),
            true, false,
            { dialog: DialogInterface, _: Int ->
                dialog.cancel()
                val url = mDeviceRegisterViewmodel.trustedDeviceConfig.value?.dynamicText?.rmCertGuide?.content.let {
                    if (it.isNullOrEmpty()) {
                        "file:///android_asset/byod-remove-certificate-android/index.html"
                    } else {
                        it
                    }
                }
                openLocalHtml(url, getString(R.string.byod_device_register_remove_cert_help))
            }, { dialog: DialogInterface, _: Int ->
                dialog.cancel()
            })
    }

    /**
     * Lets the user pick a certificate issued by one of the listed issuer names. It clears
     * useDefaultCert first, so a failure after this shows the failure dialog rather than reopening
     * the chooser.
     */
    private fun showSystemChooseCertDialog() {
        useDefaultCert = false
        SdkUtils.logInfo(TAG, "showSystemChooseCertDialog")
        val strings = arrayOf<String>(
            "CN=Trusted-Device-ICA-SealSuite",
            "CN=Trusted-Device-ICA-SealSuite-Test",
            "CN=Trusted-Device-ICA-SealSuite-BPO"
        )
        val principals = parseIssuerPrincipals(strings)
        KeyChain.choosePrivateKeyAlias(
            this,
            { alias ->
                if (alias == null) {
                    SdkUtils.logInfo(TAG, "showSystemChooseCertDialog choosePrivateKeyAlias null")
                    TimeoutScheduler.post({ showCertCheckFailedDialog() });
                    return@choosePrivateKeyAlias
                }
                try {
                    SdkUtils.logInfo(TAG, "showSystemChooseCertDialog choosePrivateKeyAlias alias: $alias")
                    trustDevice(
                        KeyChain.getPrivateKey(this, alias),
                        KeyChain.getCertificateChain(this, alias)
                    )
                } catch (e: Exception) {
                    // Errors while reading the chosen alias are logged and end in the failure
                    // dialog.
                    SdkUtils.logError(TAG, "showSystemChooseCertDialog choosePrivateKeyAlias failed", e)
                    TimeoutScheduler.post({
                        hideLoadingDialog()
                        showCertCheckFailedDialog()
                    });
                }
            },
            null,
            principals,
            null,
            -1,
            null
        )
    }

    /**
     * Builds the trust request inside TimeoutScheduler.post. A missing key, a null chain or an
     * empty chain ends the same way as a server rejection, using useDefaultCert to pick between
     * the chooser and the failure dialog.
     */
    private fun trustDevice(key: PrivateKey?, certificates: Array<X509Certificate>?) {
        TimeoutScheduler.post({
            try {
                if (key == null || certificates == null || certificates.isEmpty()) {
                    hideLoadingDialog()
                    if (useDefaultCert) {
                        showSystemChooseCertDialog()
                        return@post
                    }
                    showCertCheckFailedDialog()
                    return@post;
                }
                // The leaf certificate's serial is written in lowercase hex, e.g. serial 255
                // becomes "ff", and that goes into the JWT.
                val sn = certificates[0].serialNumber.toString(16)
                SdkUtils.logInfo(TAG, "Certificate SN: " + sn.lowercase(Locale.ROOT))
                val jwt = mDeviceRegisterViewmodel.generateJWT(sn.lowercase(Locale.ROOT), key)
                var certId: String? = null
                try {
                    certId = mBYODKV.preferences.getString("key_cert_id", null)
                } catch (e: Exception) {
                    SdkUtils.logError("BYODKV", "failed to get certId", e)
                }
                // A missing stored certId is sent as an empty string. The lambda handles request
                // failure; a server reply goes to performTrustDeviceResult through the
                // trustDeviceResult observer.
                mDeviceRegisterViewmodel.trustDevice(jwt, if (certId != null) certId else "") {
                    hideLoadingDialog()
                    showCertCheckFailedDialog()
                }
            } catch (e: Exception) {
                hideLoadingDialog()
                showCertCheckFailedDialog()
                SdkUtils.logError(TAG, "trustDevice failed", e)
            }
        });
    }

    private fun tryUnRegisterDevice(did: String) {
        mCurrentUnRegisterDid = did
        mDeviceRegisterViewmodel.unTrustDevice(did)
    }

    /**
     * Three states: trust not needed hides the button and description; trust needed without the
     * flag shows the register label; trust needed with the flag shows the cert-check label and the
     * description. If reading the flag fails, it counts as false.
     */
    private fun updateState() {
        if (mDeviceRegisterViewmodel.trustedDeviceConfig.value?.needTrusted == true) {
            mBinding.btnRegister.visibility = View.VISIBLE
            var configSuccess: Boolean
            try {
                configSuccess = mBYODKV.preferences.getBoolean("key_cert_config_success", false)
            } catch (e: Exception) {
                configSuccess = false
                SdkUtils.logError("BYODKV", "failed to get cert config success", e)
            }
            if (configSuccess) {
                mBinding.tvDesc.visibility = View.VISIBLE
                mBinding.btnRegister.text = getString(R.string.device_register_cert_check)
            } else {
                mBinding.tvDesc.visibility = View.GONE
                mBinding.btnRegister.text = getString(R.string.device_register_button)
            }
        } else {
            mBinding.btnRegister.visibility = View.GONE
            mBinding.tvDesc.visibility = View.GONE
        }
    }

    /**
     * Redraws the list from the current LiveData value, not from a value passed in.
     */
    private fun updateTrustedDeviceList() {
        val bean: DeviceTrustedBean? = mDeviceRegisterViewmodel.trustedDeviceBean.value
        performTrustedDevice(bean)
    }

    /**
     * 解析 issuerNames 为 Principal[]，无效的 DN 会被跳过
     */
    fun parseIssuerPrincipals(issuerNames: Array<String>?): Array<Principal>? {
        // Null or empty input returns null. Each name that X500Principal rejects is logged and
        // dropped, and null is returned when none are left; for example, three valid names give a
        // three-element array.
        if (issuerNames.isNullOrEmpty()) return null

        val principals: List<Principal> = issuerNames.mapNotNull { name ->
            try {
                X500Principal(name)
            } catch (e: IllegalArgumentException) {
                SdkUtils.logError(TAG, "Invalid issuer DN '$name': ${e.message}", e)
                null
            }
        }

        return if (principals.isEmpty()) null else principals.toTypedArray()
    }
}
