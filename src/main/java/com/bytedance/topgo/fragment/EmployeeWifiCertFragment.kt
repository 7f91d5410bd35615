/*
 * Employee Wi-Fi by certificate (EAP-TLS). The page walks through CertConnectState: without a
 * certificate (or with an expired one) the button requests one (EmployeeWifiViewModel.applyCert);
 * the answer (ApplyCertResultFunction) installs it into the Wi-Fi profile and connects to the
 * chosen employee SSID with WifiConnectHelper. A join is reported by the helper, a failure is
 * re-checked for 20 s (WifiConnectCheck) before it is shown. A kept certificate is checked with
 * the server on entry (CertStatusHandler).
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import com.bytedance.topgo.viewmodel.EmployeeWifiViewModel
import com.volcengine.corplink.R
import kotlinx.coroutines.launch
import unnamed.ApplyCertResultFunction
import unnamed.BaseFragment
import unnamed.CertStatusHandler
import unnamed.ConnectCallback
import unnamed.EmployeeWifiCertBinding
import unnamed.SdkUtils
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.WifiConnectCheck
import unnamed.WifiConnectHelper
import unnamed.WifiSsidDialogClickListener

class EmployeeWifiCertFragment : BaseFragment() {
    enum class CertConnectState {
        /** No usable certificate: the button requests one. */
        STEP_CSR_CONFIG_NO,
        /** A request is under way. */
        STEP_CSR_CONFIGURING,
        /** A certificate is kept: the button connects. */
        STEP_CSR_CONFIG_YES,
        STEP_CONNECTING,
        STEP_CONNECTED,
    }

    /** Told how a connection attempt ended. */
    interface ConnectResult {
        fun onConnectSuccess()

        fun onConnectFailed(err: WifiPeapConnErr)
    }

    val logTag = "EmployeeWifiCertFragment"
    lateinit var mBinding: EmployeeWifiCertBinding
    private val viewModel by activityViewModels<EmployeeWifiViewModel>()
    var wifiConnector: WifiConnectHelper? = null
    /** Set while a request this page made is under way; its answer then installs the certificate. */
    var applyingCert = false
    /** The server said the kept certificate is no longer good: the next request replaces it. */
    var certExpired = false
    var connectState = CertConnectState.STEP_CSR_CONFIG_NO
        private set

    /** The employee network this page connects to. */
    val ssid: WifiSettingBean.EmployeeSetting.SSID?
        get() = selectedSsid

    val connectCallback = object : ConnectResult {
        override fun onConnectSuccess() {
            viewModel.store.setConfigSuccess(true)
            setConnectState(CertConnectState.STEP_CONNECTED)
            ToastUtils.show(getString(R.string.employee_wifi_connect_success, ssid?.name))
        }

        override fun onConnectFailed(err: WifiPeapConnErr) {
            SdkUtils.logInfo(logTag, "connect failed ${err.name}")
            setConnectState(CertConnectState.STEP_CSR_CONFIG_YES)
            ToastUtils.show(err.msg)
        }
    }

    /** The helper's answer: a join is final, an error is re-checked before it is shown. */
    private val helperCallback = object : ConnectCallback {
        override fun onConnected(ssid: String) {
            connectCallback.onConnectSuccess()
        }

        override fun onConnectError(err: WifiPeapConnErr) {
            viewLifecycleOwner.lifecycleScope.launch { WifiConnectCheck(this@EmployeeWifiCertFragment, err).run() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = EmployeeWifiCertBinding.inflate(inflater)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (wifiConnector == null) {
            wifiConnector = activity?.let { WifiConnectHelper(it, it.lifecycleScope) }
        }
        (mBinding.titlebar.root.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            StatusBarHelper.getStatusBarHeight(TopGoApplication.instance)
        mBinding.titlebar.title.text = getString(R.string.wifi_cert_pwd)
        mBinding.titlebar.ivBack.setOnClickListener { activity?.onBackPressed() }
        mBinding.tvWifiName.setOnClickListener(WifiSsidDialogClickListener(this, 0))
        val onApplyResult = ApplyCertResultFunction(this)
        viewModel.applyCertResult.observe(viewLifecycleOwner) { onApplyResult(it) }
        val onCertStatus = CertStatusHandler(this)
        viewModel.certStatus.observe(viewLifecycleOwner) { onCertStatus(it) }
        mBinding.btnConnect.setOnButtonClicked { onButtonClicked() }

        if (selectedSsid == null) selectedSsid = wifiSsidList()?.firstOrNull()
        mBinding.tvWifiName.text = ssid?.name
        if (viewModel.store.getPk12().isNullOrEmpty()) {
            setConnectState(CertConnectState.STEP_CSR_CONFIG_NO)
        } else {
            setConnectState(CertConnectState.STEP_CSR_CONFIG_YES)
            viewModel.checkCertStatus()
        }
    }

    /** A network picked in the sheet becomes the one shown and connected to. */
    override fun onSsidSelected(ssid: WifiSettingBean.EmployeeSetting.SSID?) {
        super.onSsidSelected(ssid)
        mBinding.tvWifiName.text = this.ssid?.name
    }

    override fun onDestroy() {
        super.onDestroy()
        wifiConnector?.let {
            WifiConnectHelper.unregisterSafely(it.mContext, it.connectionReceiver)
            WifiConnectHelper.unregisterSafely(it.mContext, it.wifiStateReceiver)
            it.pendingConnect = null
            it.callback = null
        }
    }

    private fun onButtonClicked() {
        when (connectState) {
            CertConnectState.STEP_CSR_CONFIG_NO -> {
                applyingCert = true
                setConnectState(CertConnectState.STEP_CSR_CONFIGURING)
                mBinding.progressView.show(getString(R.string.wifi_cert_applying))
                viewModel.applyCert(certExpired)
            }
            CertConnectState.STEP_CSR_CONFIG_YES -> connect()
            else -> {}
        }
    }

    fun setConnectState(state: CertConnectState) {
        connectState = state
        val button = mBinding.btnConnect
        when (state) {
            CertConnectState.STEP_CSR_CONFIG_NO -> {
                button.stopLoading()
                button.setText(getString(R.string.wifi_cert_apply))
                button.setEnable(true)
            }
            CertConnectState.STEP_CSR_CONFIGURING, CertConnectState.STEP_CONNECTING -> button.startLoading()
            CertConnectState.STEP_CSR_CONFIG_YES -> {
                button.stopLoading()
                button.setText(getString(R.string.employee_wifi_one_click))
                button.setEnable(ssid != null)
            }
            CertConnectState.STEP_CONNECTED -> {
                button.stopLoading()
                button.setText(getString(R.string.employee_wifi_connected))
                button.setEnable(false)
            }
        }
    }

    /** The answer to a request: a certificate went into the store; it is now taken into use. */
    fun installCert() {
        applyingCert = false
        certExpired = false
        mBinding.certTips.text = getString(R.string.wifi_cert_ready)
        setConnectState(CertConnectState.STEP_CSR_CONFIG_YES)
        connect()
    }

    private fun connect() {
        val target = ssid ?: return
        val setting = getEmployeeSetting()
        val pfx = viewModel.store.getPk12()
        val connector = wifiConnector
        if (pfx.isNullOrEmpty() || connector == null) {
            setConnectState(CertConnectState.STEP_CSR_CONFIG_NO)
            return
        }
        setConnectState(CertConnectState.STEP_CONNECTING)
        connector.doConnect(
            target.name, setting?.account ?: "", "",
            viewModel.store.preferences.getString(viewModel.store.rootCertKey, "") ?: "", pfx,
            false, helperCallback, setting?.trustedServerNames, null, target.isHide()
        )
    }
}
