/*
 * Shows the employee Wi-Fi card (network name, account and decrypted password) and drives the
 * connect button for a chosen SSID. onCreateView builds mBinding, which every other method reads.
 * onViewCreated creates a single WifiConnectHelper, registers the view model observers and
 * requests the setting. bindSetting fills the card from an EmployeeSetting, and
 * updateConnectButton switches the button, tip and background between the connected and
 * not-connected states using wifiConnector.isConnectedToSsid. onStart re-checks the connection,
 * onActivityResult turns the system add-network result list into error reports, and onDestroy
 * unregisters the helper's receivers.
 */
package com.bytedance.topgo.fragment

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bytedance.topgo.activity.LocalHtmlActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.WifiSettingBean
import com.bytedance.topgo.utils.wifi.WifiPeapConnErr
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.viewmodel.EmployeeWifiViewModel
import com.volcengine.corplink.R
import kotlinx.coroutines.launch
import unnamed.AppConfig
import unnamed.BaseFragment
import unnamed.ClickListener
import unnamed.WifiPwdPermissionCallback
import unnamed.PermissionCallback
import unnamed.ToastUtils
import unnamed.EmployeeWifiPwdClickListener
import unnamed.ObserverFunctionAdapter as LiveDataObserverWrapper
import unnamed.PwdObserver
import unnamed.RefreshHandler
import unnamed.RingBuffer
import unnamed.SdkUtils
import unnamed.StatusBarHelper
import unnamed.WifiPwdSwitchClickListener
import unnamed.LayoutTitlebarBinding
import unnamed.UrlSpanClickListener
import unnamed.VpnCardBinding
import unnamed.WifiConnectCheckLambda
import unnamed.WifiConnectHelper
import unnamed.WifiPwdConnectTask
import unnamed.WifiSsidDialogClickListener

class EmployeeWifiPwdFragment : BaseFragment() {
    /**
     * The view model is scoped to the host activity, so its LiveData and viewModelScope outlive
     * this fragment's view and are shared with other fragments of the same activity.
     */
    val employeeViewModel by activityViewModels<EmployeeWifiViewModel>()


    /**
     * Does nothing while forceDisabled is set; a null ssid clears the selection and leaves the
     * name and button untouched.
     */
    override fun onSsidSelected(ssid: WifiSettingBean.EmployeeSetting.SSID?) {
        if (forceDisabled) return
        selectedSsid = ssid
        ssid?.let {
            mBinding.tvWifiName.text = it.name
            // The "== true" comparison makes a missing wifiConnector count as not connected.
            val isConnected = wifiConnector?.isConnectedToSsid(it.name) == true
            updateConnectButton(isConnected)
        }
        // The dialog is dismissed even when ssid is null.
        bottomSheetDialog?.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Because no parent is passed, the inflated root is returned as is and attached later by
        // the fragment framework.
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.fragment_employee_wifi_pwd, null, false)
        // Each required child view is looked up in turn; the id of the first missing one is reported
        var missingId = R.id.btn_connect
        // Each lookup that returns null leaves the run block early, so control reaches the throw
        // below with missingId set to the id that failed. For example, if iv_bg is absent,
        // missingId is R.id.iv_bg and the exception names that resource. layout_card,
        // tv_account_label and tv_message_des are checked for presence but not kept.
        run {
            val btnConnect = ViewBindings.findChildViewById<LoadingButton>(view, R.id.btn_connect) ?: return@run
            missingId = R.id.iv_bg
            val ivBg = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_bg) ?: return@run
            missingId = R.id.iv_copy_account
            val ivCopyAccount = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_copy_account) ?: return@run
            missingId = R.id.iv_copy_password
            val ivCopyPassword = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_copy_password) ?: return@run
            missingId = R.id.iv_pwd_mask
            val ivPwdMask = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_pwd_mask) ?: return@run
            missingId = R.id.iv_show_password
            val ivShowPassword =
                ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_show_password) ?: return@run
            missingId = R.id.layout_card
            ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_card) ?: return@run
            missingId = R.id.layout_pwd
            val layoutPwd = ViewBindings.findChildViewById<FrameLayout>(view, R.id.layout_pwd) ?: return@run
            missingId = R.id.layout_titlebar
            val titlebarView = ViewBindings.findChildViewById<View>(view, R.id.layout_titlebar) ?: return@run
            val titlebar = LayoutTitlebarBinding.bind(titlebarView)
            missingId = R.id.tv_account_label
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_account_label) ?: return@run
            missingId = R.id.tv_conn_cert
            val tvConnCert = ViewBindings.findChildViewById<TextView>(view, R.id.tv_conn_cert) ?: return@run
            missingId = R.id.tv_message_des
            ViewBindings.findChildViewById<TextView>(view, R.id.tv_message_des) ?: return@run
            missingId = R.id.tv_need_pwd
            val tvNeedPwd = ViewBindings.findChildViewById<TextView>(view, R.id.tv_need_pwd) ?: return@run
            missingId = R.id.tv_password_label
            val tvPasswordLabel = ViewBindings.findChildViewById<TextView>(view, R.id.tv_password_label) ?: return@run
            missingId = R.id.tv_reset
            val tvReset = ViewBindings.findChildViewById<TextView>(view, R.id.tv_reset) ?: return@run
            missingId = R.id.tv_tips
            val tvTips = ViewBindings.findChildViewById<TextView>(view, R.id.tv_tips) ?: return@run
            missingId = R.id.tv_unable_connect_tips
            val tvUnableConnectTips =
                ViewBindings.findChildViewById<TextView>(view, R.id.tv_unable_connect_tips) ?: return@run
            missingId = R.id.tv_wifi_account
            val tvWifiAccount = ViewBindings.findChildViewById<TextView>(view, R.id.tv_wifi_account) ?: return@run
            missingId = R.id.tv_wifi_name
            val tvWifiName = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_wifi_name) ?: return@run
            missingId = R.id.tv_wifi_password
            val tvWifiPassword = ViewBindings.findChildViewById<TextView>(view, R.id.tv_wifi_password) ?: return@run
            // The root view must be a ConstraintLayout; any other root type makes this cast throw.
            val root = view as ConstraintLayout
            mBinding = VpnCardBinding(
                root, btnConnect, ivBg, ivCopyAccount, ivCopyPassword, ivPwdMask,
                ivShowPassword, layoutPwd, titlebar, tvConnCert, tvNeedPwd, tvPasswordLabel,
                tvReset, tvTips, tvUnableConnectTips, tvWifiAccount, tvWifiName,
                tvWifiPassword
            )
            // Returning here skips the throw, which is reached only through one of the early exits
            // above.
            return root
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Unregisters all three receivers against the activity the helper was created with, then
     * clears its pending connect, callback and fallback receiver. wifiConnector itself is kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        wifiConnector?.let {
            val connectionReceiver = it.connectionReceiver
            val activity = it.mContext
            WifiConnectHelper.unregisterSafely(activity, connectionReceiver)
            WifiConnectHelper.unregisterSafely(activity, it.wifiStateReceiver)
            WifiConnectHelper.unregisterSafely(activity, it.fallbackConnectionReceiver)
            it.pendingConnect = null
            it.callback = null
            it.fallbackConnectionReceiver = null
        }
    }

    /**
     * Runs on every start, so the selection and button are refreshed each time the fragment
     * becomes visible again, for example after returning from system settings.
     */
    override fun onStart() {
        super.onStart()
        restoreSelectedSsid()
    }


    /**
     * Requires mBinding from onCreateView. The title bar is pushed below the status bar by a top
     * margin equal to the status bar height.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The helper is created only once per fragment instance, so a recreated view reuses it. It
        // stays null if there is no activity.
        if (wifiConnector == null) {
            wifiConnector = activity?.let { act -> WifiConnectHelper(act, act.lifecycleScope) }
        }

        (mBinding.titlebar.root.layoutParams as ConstraintLayout.LayoutParams).topMargin =
            StatusBarHelper.getStatusBarHeight(TopGoApplication.instance)
        mBinding.titlebar.title.text = getString(R.string.employee_wifi_title)
        mBinding.titlebar.ivBack.setOnClickListener(EmployeeWifiPwdClickListener(this, 0))
        mBinding.tvWifiName.setOnClickListener(WifiSsidDialogClickListener(this, 0))
        mBinding.titlebar.icon.visibility = View.GONE
        // The setting observer and the two below are tied to the view's lifecycle.
        employeeViewModel.pwdWifiSetting.observe(
            this.viewLifecycleOwner,
            LiveDataObserverWrapper(4, PwdObserver(this, 0))
        )
        employeeViewModel.refreshPasswordResult.observe(this.viewLifecycleOwner, LiveDataObserverWrapper(4, PwdObserver(this, 1)))
        employeeViewModel.resetResult.observe(this.viewLifecycleOwner, LiveDataObserverWrapper(4, PwdObserver(this, 2)))

        // A missing key yields -1, which hides the reset link. A value of 2060 or more shows it,
        // although bindSetting hides it again when the password is hidden.
        val serverVersion = AppConfig.getInstance().getObject("server_version", -1) as Int
        mBinding.tvReset.visibility =
            if (serverVersion >= 2060) View.VISIBLE else View.GONE
        // Issued last, so the observers above are already registered when the result arrives.
        employeeViewModel.requestPwdWifiSetting()
    }

    /**
     * The error is handed to WifiConnectCheckLambda inside a coroutine on the activity-scoped view
     * model's scope, not the fragment's lifecycle scope.
     */
    private fun reportConnectError(err: WifiPeapConnErr) {
        employeeViewModel.viewModelScope.launch {
            WifiConnectCheckLambda(this@EmployeeWifiPwdFragment, err).invoke(this)
        }
    }

    /**
     * Picks the first listed SSID that the helper reports as connected. If none matches, the
     * current selection is kept and only the button switches to the not-connected state.
     */
    private fun restoreSelectedSsid() {
        if (forceDisabled) return
        wifiSsidList()?.let { list ->
            // Check if any SSID in our list matches the currently connected SSID
            val connectedSsid = list.find { wifiConnector?.isConnectedToSsid(it.name) == true }
            if (connectedSsid != null) {
                selectedSsid = connectedSsid
                mBinding.tvWifiName.text = connectedSsid.name
                updateConnectButton(true)
            } else {
                // None of the listed SSIDs is connected
                updateConnectButton(false)
            }
        }
    }

    /**
     * The log line includes ssid, identity and anonymousIdentity but not the password.
     */
    fun connectAndroidQ(
        password: String,
        ssid: String,
        identity: String,
        caCerts: List<String>?,
        isHiddenSSID: Boolean,
        anonymousIdentity: String?
    ) {
        SdkUtils.logInfo(logTag, "connectAndroidQ ssid=$ssid identity=$identity anonymousIdentity=$anonymousIdentity")
        // Without a helper, which happens when there was no activity in onViewCreated, the call is
        // silently ignored.
        if (wifiConnector == null) return

        employeeViewModel.viewModelScope.launch {
            WifiPwdConnectTask(this@EmployeeWifiPwdFragment, password, ssid, identity, caCerts, anonymousIdentity, isHiddenSSID)()
        }
    }


    /**
     * Called at the end of every bindSetting, so the reset click listener is simply replaced each
     * time.
     */
    private fun setupListeners() {
        mBinding.tvReset.setOnClickListener(EmployeeWifiPwdClickListener(this, 1))

    }

    /**
     * A null setting leaves the card unchanged. Only the first entry of supportAuthTypes decides
     * the connection type.
     */
    fun bindSetting(setting: WifiSettingBean.EmployeeSetting?) {
        setting?.let {
            it.supportAuthTypes?.let { supports ->
                if (supports.size > 0) {
                    val connType = supports[0]
                    // For example, ["eap-tls"] changes the title to the cert/password string and
                    // shows no cert link. ["eap-peap","eap-tls"] keeps the title and shows the
                    // cert link. ["eap-peap"] changes neither.
                    if (connType != "eap-peap") {
                        mBinding.titlebar.title.text = getString(R.string.wifi_cert_pwd)
                    }
                    if (supports.contains("eap-tls")) {
                        if (connType == "eap-peap") {
                            mBinding.tvConnCert.visibility = View.VISIBLE
                            mBinding.tvConnCert.setOnClickListener(
                                EmployeeWifiPwdClickListener(
                                    this,
                                    3
                                )
                            )
                        }
                    }
                }
            }

            // Enabled here first; it may be disabled again below when there is no SSID list or
            // when updateConnectButton finds the network connected.
            mBinding.btnConnect.setEnable(true)
            it.account?.let {
                mBinding.tvWifiAccount.text = it
                this.savedAccount = it
                mBinding.ivCopyAccount.visibility = View.VISIBLE
                mBinding.ivCopyAccount.setOnClickListener(ClickListener(it, this, 1))
            }
            // Hides the password row, its copy and show icons and the reset link. The "need
            // password" link appears only when adminUserName is non-empty.
            if (it.hidePassword) {
                mBinding.tvPasswordLabel.visibility = View.GONE
                mBinding.layoutPwd.visibility = View.GONE
                mBinding.ivCopyPassword.visibility = View.GONE
                mBinding.ivShowPassword.visibility = View.GONE
                mBinding.tvReset.visibility = View.GONE

                mBinding.tvNeedPwd.visibility = if (TextUtils.isEmpty(it.adminUserName)) View.GONE else View.VISIBLE
                mBinding.tvNeedPwd.setOnClickListener(WifiPwdSwitchClickListener(6, this, it))


            }

            // A decrypted password shows both icons again, even if hidePassword hid them just
            // above.
            it.decryptPassword?.let {
                updatePasswordView(it)
                mBinding.ivCopyPassword.visibility = View.VISIBLE
                mBinding.ivShowPassword.visibility = View.VISIBLE
                mBinding.ivShowPassword.setOnClickListener(ClickListener(this, it))
                mBinding.ivCopyPassword.setOnClickListener(ClickListener(it, this, 0))
            }

            setWifiNameStyle(mBinding.tvWifiName, forceDisabled)
            var list = wifiSsidList()
            if (list != null && list.isNotEmpty()) {
                mBinding.tvWifiName.visibility = View.VISIBLE
                // A selection made earlier through onSsidSelected or restoreSelectedSsid survives
                // a rebind. Only an empty selection falls back to the first SSID.
                if (selectedSsid == null) {
                    selectedSsid = list[0]
                }
                selectedSsid?.let { sel ->
                    mBinding.tvWifiName.text = sel.name
                    val isConnectedInternal = wifiConnector?.isConnectedToSsid(sel.name) == true
                    updateConnectButton(isConnectedInternal)
                } ?: run {
                    mBinding.btnConnect.setEnable(false)
                }
            } else {
                // An empty or missing SSID list leaves nothing to connect to, so the button is
                // disabled.
                mBinding.btnConnect.setEnable(false)
            }
            setupListeners()
        }
    }

    /**
     * Each branch sets the text, colour, click handler, enabled state, tip and background, so the
     * two states fully replace each other.
     */
    fun updateConnectButton(isConnected: Boolean) {
        setWifiNameStyle(mBinding.tvWifiName, forceDisabled)
        if (isConnected) {
            val btnConnect = mBinding.btnConnect
            btnConnect.setBackgroundResource(R.drawable.bg_gray_corner8)
            // When the "wifi_occupy" config is true, a connected network gets an enabled
            // disconnect button. Otherwise the button shows "connected" and is disabled.
            if (AppConfig.getInstance().getObject("wifi_occupy", false) == true) {
                btnConnect.setText(getString(R.string.employee_wifi_disconnect))
                btnConnect.setTextColor(btnConnect.resources.getColor(R.color.blue_base))
                btnConnect.setOnButtonClicked(WifiPwdSwitchClickListener(5, btnConnect, this))
                btnConnect.setEnable(true)
            } else {
                btnConnect.setText(getString(R.string.employee_wifi_connected))
                btnConnect.setTextColor(btnConnect.resources.getColor(R.color.text_vpn_black))
                btnConnect.setEnable(false)
            }
            // In the connected state only wifiPrompt.content is used. An empty content leaves
            // tvTips with whatever visibility and text it had before.
            val setting = getEmployeeSetting()
            val wifiPrompt = setting?.wifiPrompt
            if (setting == null || wifiPrompt == null) {
                mBinding.tvTips.visibility = View.GONE
            } else if (!TextUtils.isEmpty(wifiPrompt.content)) {
                mBinding.tvTips.visibility = View.VISIBLE
                wifiPrompt.content?.let { showWifiTips(it) }
            }
            mBinding.tvUnableConnectTips.visibility = View.GONE
            mBinding.ivBg.setImageResource(R.drawable.bg_wifi_blue)
            return
        }
        val btnConnect = mBinding.btnConnect
        // Passes whether the SSID list is non-empty, or null when there is no list at all.
        btnConnect.setEnable(wifiSsidList()?.isNotEmpty())
        btnConnect.setBackgroundResource(R.drawable.bg_blue_blueborder_conner2)

        // Only on exactly Android 10 (Q) does the button show the connect-help text and the
        // unable-to-connect tip become visible. Other versions hide that tip.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            btnConnect.setText(getString(R.string.wifi_show_connect_help))
        } else {
            btnConnect.setText(getString(R.string.employee_wifi_one_click))
        }

        btnConnect.setTextColor(btnConnect.resources.getColor(R.color.white))
        btnConnect.setOnButtonClicked(EmployeeWifiPwdClickListener(this, 2))
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            mBinding.tvUnableConnectTips.visibility = View.VISIBLE
        } else {
            mBinding.tvUnableConnectTips.visibility = View.GONE
        }
        val disconnectSetting = getEmployeeSetting()
        val disconnectWifiPrompt = disconnectSetting?.wifiPrompt
        if (disconnectSetting == null || disconnectWifiPrompt == null) {
            mBinding.tvTips.visibility = View.GONE
        } else {
            val tellWifiState = disconnectWifiPrompt.tellWifiState
            // When tellWifiState is true, the disconnected text contentDiscon is used. A false or
            // null tellWifiState falls back to content.
            val content = if (tellWifiState == true) disconnectWifiPrompt.contentDiscon else disconnectWifiPrompt.content
            if (!TextUtils.isEmpty(content)) {
                mBinding.tvTips.visibility = View.VISIBLE
                content?.let { showWifiTips(it) }
            } else {
                mBinding.tvTips.visibility = View.GONE
            }
        }
        mBinding.ivBg.setImageResource(R.drawable.bg_wifi_gray)
    }

    /**
     * Parses html and rebuilds it so that only the link ranges keep styling. clearSpans
     * removes every span from the copy, so other HTML formatting such as bold is dropped.
     */
    fun showWifiTips(html: String) {
        mBinding.tvTips.text = Html.fromHtml(html)
        mBinding.tvTips.movementMethod = LinkMovementMethod.getInstance()
        // If the view's text is not Spannable, the plain HTML result set above stays and no link
        // spans are replaced.
        if (mBinding.tvTips.text is Spannable) {
            val textSpan = mBinding.tvTips.text as Spannable
            val urlspans = textSpan.getSpans(0, textSpan.length, URLSpan::class.java)
            val span = SpannableStringBuilder(textSpan)
            span.clearSpans()
            for (urlspan in urlspans) {
                val start = textSpan.getSpanStart(urlspan)
                val end = textSpan.getSpanEnd(urlspan)
                // The start and end offsets come from the original text and still apply to the
                // copy, because clearing spans does not change the characters.
                span.setSpan(UrlSpanClickListener(this, urlspan, 0), start, end, 33)
                span.setSpan(
                    object : UnderlineSpan() {
                        override fun updateDrawState(textPaint: TextPaint) {
                            textPaint.color =
                                TopGoApplication.instance.resources.getColor(R.color.blue_base)
                            // This UnderlineSpan subclass only colours the link blue and turns the
                            // underline off, so links look coloured but not underlined.
                            textPaint.isUnderlineText = false
                        }
                    },
                    start,
                    end,
                    33
                )
            }
            mBinding.tvTips.text = span
        }
    }

    /**
     * When passwordHidden is true the mask is gone and the password text is shown. When it is
     * false the mask is visible and the text is empty.
     */
    fun updatePasswordView(wifiPwd: String) {
        mBinding.ivPwdMask.visibility = if (this.passwordHidden) View.GONE else View.VISIBLE
        mBinding.ivShowPassword.setImageResource(
            if (this.passwordHidden) R.drawable.ic_wifi_pwd_hide else R.drawable.ic_wifi_pwd_show
        )
        mBinding.tvWifiPassword.text = if (this.passwordHidden) wifiPwd else ""
    }

    /**
     * Read by updatePasswordView; it starts false and nothing shown here changes it.
     */
    var passwordHidden = false
    /**
     * When true, onSsidSelected and restoreSelectedSsid return early, and the value is passed to
     * setWifiNameStyle.
     */
    @JvmField var forceDisabled: Boolean = false

    /**
     * Assigned only in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBinding: VpnCardBinding

    /**
     * Receives ERR_COULD_NOT_CONNECT through offer when the add-network request fails or returns
     * no result.
     */
    val resultHandler = RingBuffer(this)

    val refreshHandler = RefreshHandler(this, 7)

    /**
     * Created once in onViewCreated and kept until the fragment is destroyed. A null value makes
     * every connection check read as not connected.
     */
    var wifiConnector: WifiConnectHelper? = null

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 1002 are handled; all others are passed to the superclass
        // alone.
        if (requestCode == 1002) {
            val resultList = data?.getIntegerArrayListExtra(
                android.provider.Settings.EXTRA_WIFI_NETWORK_RESULT_LIST
            )
            // Each entry of the result list is handled in order, so a list of two entries produces
            // two reports.
            if (resultCode == android.app.Activity.RESULT_OK && resultList != null) {
                for (result in resultList) {
                    when (result) {
                        android.provider.Settings.ADD_WIFI_RESULT_SUCCESS -> {
                            SdkUtils.logInfo("EmployeeWifiCertFragment", "result ADD_WIFI_RESULT_SUCCESS")
                            // Success, already-exists and unknown codes go through
                            // reportConnectError on the view model scope. Only add-or-update
                            // failure goes to resultHandler.
                            reportConnectError(WifiPeapConnErr.ERR_AUTHENTICATION_OCCURRED)
                        }
                        android.provider.Settings.ADD_WIFI_RESULT_ADD_OR_UPDATE_FAILED -> {
                            resultHandler.offer(WifiPeapConnErr.ERR_COULD_NOT_CONNECT)
                            SdkUtils.logInfo("EmployeeWifiCertFragment", "result ADD_WIFI_RESULT_ADD_OR_UPDATE_FAILED")
                        }
                        android.provider.Settings.ADD_WIFI_RESULT_ALREADY_EXISTS -> {
                            SdkUtils.logInfo("EmployeeWifiCertFragment", "result ADD_WIFI_RESULT_ALREADY_EXISTS")
                            reportConnectError(WifiPeapConnErr.ERR_COULD_NOT_CONNECT)
                        }
                        else -> {
                            SdkUtils.logInfo("EmployeeWifiCertFragment", "result other error code = $result")
                            reportConnectError(WifiPeapConnErr.ERR_AUTHENTICATION_OCCURRED)
                        }
                    }
                }
            } else {
                // A cancelled request or a missing result list is handled like a failed add.
                resultHandler.offer(WifiPeapConnErr.ERR_COULD_NOT_CONNECT)
            }
        }
    }

    val logTag = "EmployeeWifiPwdFragment"

    /** Told how the location permission question ended (EmployeeWifiPwdClickListener sets it). */
    @JvmField var permissionCallback: PermissionCallback? = null

    /** The account the server's setting gave, which "connect" signs in with. */
    var savedAccount: String? = null

    /** A dialog about the permission, shown while it is asked for; the callback closes it. */
    var permissionDialog: Dialog? = null

    /** Connect to the chosen network with the account, once the location permission is there. */
    fun connectEmployeeWifi() {
        permissionCallback = WifiPwdPermissionCallback(this)
        checkPermissionByEasyPermission()
    }

    fun checkPermissionByEasyPermission() {
        val ctx = context ?: return
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            permissionCallback?.onPermissionAllowed()
        } else {
            @Suppress("DEPRECATION")
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST)
        }
    }

    @Deprecated("the fragment result API is not used here")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != LOCATION_REQUEST) return
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionCallback?.onPermissionAllowed()
        } else {
            permissionCallback?.onPermissionDenied()
        }
    }

    /** The manual set-up guide (a page in the app's assets). */
    fun showCertGuide(url: String, title: String) {
        val ctx = activity ?: return
        startActivity(Intent(ctx, LocalHtmlActivity::class.java).putExtra("url", url).putExtra("title", title))
    }

    fun onLocationDisabled() {
        ToastUtils.show(R.string.wifi_err_location_off)
    }

    fun onPermissionRefused() {
        ToastUtils.show(WifiPeapConnErr.ERR_NO_PERMISSION.msg)
    }

    /** The Wi-Fi settings this page was built from. */
    fun getWifiSetting(): WifiSettingBean? =
        employeeViewModel.wifiSetting.value ?: AppConfig.getInstance().getObject("guest_wifi_setting", null) as? WifiSettingBean

    companion object {
        private const val LOCATION_REQUEST = 1003
    }
}
