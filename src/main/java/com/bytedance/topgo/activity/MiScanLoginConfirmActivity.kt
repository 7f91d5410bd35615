/*
 * Approves the sign-in of a computer whose CAS sign-in page shows a code. It is opened by name
 * with the code in "token": by a scanned code of the CAS server, or by the
 * corplink://miren?action=cas link ("from_page" app_scheme, with the "callback" to open once
 * approved). Confirm sends the code to the CAS server (MiCasViewModel.confirmScanLogin); an
 * approval opens the callback, or the result page when there is none. Cancel and back leave.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.CommonStringResultBean
import com.bytedance.topgo.xiaomi.viewmodel.MiCasViewModel
import com.volcengine.corplink.R
import unnamed.BaseViewModel
import unnamed.SdkUtils

class MiScanLoginConfirmActivity : BaseActivity() {
    private val logTag = "MiScanLoginConfirmActivity"
    val viewModel: MiCasViewModel by viewModels()

    override fun initViewModel(): BaseViewModel {
        viewModel.scanConfirmResult.observe(this) { performConfirmResult(it) }
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_scan_result)
        initWindow(false, false, false, true)
        val token = intent.getStringExtra("token") ?: ""
        findViewById<View>(R.id.scan_login_confirm_button).setOnClickListener {
            showLoadingDialog()
            viewModel.confirmScanLogin(token) { hideLoadingDialog() }
        }
        findViewById<View>(R.id.scan_login_cancel_button).setOnClickListener { finish() }
        findViewById<View>(R.id.scan_login_back_button).setOnClickListener { finish() }
    }

    private fun performConfirmResult(result: CommonStringResultBean?) {
        hideLoadingDialog()
        if ("success" != result?.result) {
            return
        }
        val callback = intent.getStringExtra("callback")
        val next = if (TextUtils.isEmpty(callback)) {
            Intent(this, LoginScanVerifyResultActivity::class.java).putExtra("result", "success")
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(callback))
        }
        try {
            startActivity(next)
        } catch (e: Exception) {
            SdkUtils.logError(logTag, "open after the approval failed", e)
        }
        finish()
    }
}
