/*
 * Activates the app for a company: the user enters the company's activation code or its server
 * address (or scans the activation QR code, or opens a corplink://activate?code=... link). A code
 * is matched by the server, which answers with the company's server address and name; after the
 * user confirms the company, its settings are kept (activate_host, activate_name, backup domain,
 * SPA, self-signed certificate, activate_code) and the sign-in screen opens. A server address is
 * checked by asking it for the company information, then kept the same way. The company's user
 * agreements are shown under the button and must be agreed to first.
 */
package com.bytedance.topgo.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.ActivateInfoBean
import com.bytedance.topgo.bean.AgreementBean
import com.bytedance.topgo.view.ClearIconEditText
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.view.PrivacyCheckboxGroupLayout
import com.bytedance.topgo.viewmodel.ActivateViewModel
import com.volcengine.corplink.R
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.ToastUtils

class ActivateActivity : BaseActivity() {
    private val mViewModel: ActivateViewModel by viewModels()

    lateinit var codeInput: ClearIconEditText
    lateinit var activateButton: LoadingButton
    lateinit var privacyLayout: PrivacyCheckboxGroupLayout

    /** What the user entered and what the server answered, kept until the company is confirmed. */
    private var pendingCode: String? = null
    private var pendingInfo: ActivateInfoBean? = null

    private val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val url = result.data?.getStringExtra("activate_url")
        if (result.resultCode == RESULT_OK && !TextUtils.isEmpty(url)) {
            activateFromLink(Uri.parse(url))
        }
    }

    override fun initViewModel(): BaseViewModel {
        mViewModel.pingResult.observe(this) { onActivateInfo(it as ActivateInfoBean) }
        mViewModel.activateHostSuccess.observe(this) { if (it == true) onServerChecked() }
        mViewModel.userPrivacy.observe(this) { privacyLayout.bindAgreements(it as AgreementBean) }
        mViewModel.isShowLoading.observe(this) { if (it == false) activateButton.stopLoading() }
        return mViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate)
        codeInput = findViewById(R.id.et_activate_code)
        activateButton = findViewById(R.id.btn_activate)
        privacyLayout = findViewById(R.id.layout_activate_privacy)
        privacyLayout.bindAgreements(AgreementBean())
        activateButton.setOnButtonClicked { activate() }
        codeInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) activate()
            actionId == EditorInfo.IME_ACTION_GO
        }
        findViewById<TextView>(R.id.tv_activate_scan).setOnClickListener {
            scanLauncher.launch(Intent().setClassName(packageName, SCANNER))
        }
        mViewModel.getUserPrivacy_2()
        intent?.data?.let { activateFromLink(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { activateFromLink(it) }
    }

    /** corplink://activate?code=... (or ?url=...): fills the code in and activates. */
    private fun activateFromLink(link: Uri) {
        val code = link.getQueryParameter("code") ?: link.getQueryParameter("url")
        if (!TextUtils.isEmpty(code)) {
            codeInput.setText(code)
            activate()
        }
    }

    fun activate() {
        val code = codeInput.text?.toString()?.trim() ?: ""
        if (code.isEmpty()) {
            ToastUtils.show(R.string.activate_input_hint)
            return
        }
        if (!privacyLayout.allRequiredAgreed()) {
            DialogUtils.showAgreementDialog(
                this,
                getString(R.string.privacy_protocol_label),
                getString(R.string.privacy_read_tips),
                getString(R.string.wifi_permission_agree),
                getString(R.string.privacy_negative),
                { dialog -> onUploadClick(this, dialog) },
                null,
            )
            return
        }
        pendingCode = code
        activateButton.startLoading()
        if (code.startsWith("http://") || code.startsWith("https://")) {
            // a server address: ask it for the company information
            mViewModel.getCorpInfo(serverOf(code) + CORP_INFO_PATH)
        } else {
            mViewModel.match(code, true, true)
        }
    }

    private fun onActivateInfo(info: ActivateInfoBean) {
        pendingInfo = info
        DialogUtils.showDialog(
            this,
            getString(R.string.activate_confirm_msg, info.name ?: info.domain),
            View.TEXT_ALIGNMENT_CENTER,
            getString(R.string.activate_confirm_title),
            getString(R.string.alert_positive_btn),
            getString(R.string.alert_negative_btn),
            false,
            false,
            { dialog, which -> onActivateDialogClick(this, dialog, which) },
            { dialog, which -> onActivateDialogClick(dialog, which) },
        )
    }

    /** The server at the entered address answered: it becomes the company's server. */
    private fun onServerChecked() {
        val code = pendingCode ?: return
        val info = mViewModel.corpInfo ?: ActivateInfoBean()
        info.domain = serverOf(code)
        saveActivateInfo(info, code)
        openSignIn()
    }

    private fun openSignIn() {
        BaseActivity.startLoginActivityClearTop(this, null)
        finish()
    }

    companion object {
        /** The company information a server address is checked with. */
        const val CORP_INFO_PATH = "/api/corp/info"
        private const val SCANNER = "com.bytedance.topgo.activity.ScannerNativeActivity"

        /** "https://host:port/any/path" -> "https://host:port". */
        @JvmStatic
        fun serverOf(address: String): String {
            val uri = Uri.parse(address)
            return uri.scheme + "://" + uri.encodedAuthority
        }

        /** Keeps the activated company's settings (the keys TopGoHost and the sign-in screens read). */
        @JvmStatic
        fun saveActivateInfo(info: ActivateInfoBean, code: String) {
            AppConfig.putString("activate_code", code)
            AppConfig.putString("activate_host", info.domain)
            AppConfig.putString("activate_name", info.name ?: "")
            AppConfig.putString("activate_backup_domain", info.backupDomain ?: "")
            AppConfig.putBoolean("activate_enable_backup_domain", info.enableBackupDomain)
            AppConfig.putBoolean("activate_spa_enable", info.spaEnable)
            info.spaPort?.toIntOrNull()?.let { AppConfig.putInt(it, "activate_spa_port") }
            val cert = info.cert
            if (info.enableSelfSigned && cert != null && cert.contains(CERT_HEAD)) {
                AppConfig.putString("self_signed_cert", cert.substring(cert.indexOf(CERT_HEAD)))
            }
        }

        private const val CERT_HEAD = "-----BEGIN CERTIFICATE-----"

        /** Confirming the company: its settings are kept and the sign-in screen opens. */
        @JvmStatic
        fun onActivateDialogClick(activity: ActivateActivity, dialog: DialogInterface?, which: Int) {
            val info = activity.pendingInfo ?: return
            saveActivateInfo(info, activity.pendingCode ?: "")
            dialog?.dismiss()
            activity.openSignIn()
        }

        /** Declining the company: the dialog closes and the user may enter another code. */
        @JvmStatic
        fun onActivateDialogClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

        /** Agreeing in the agreement dialog: the agreements are ticked and the activation goes on. */
        @JvmStatic
        fun onUploadClick(activity: ActivateActivity, dialog: AlertDialog) {
            activity.privacyLayout.agreeRequired()
            dialog.dismiss()
            activity.activate()
        }
    }
}
