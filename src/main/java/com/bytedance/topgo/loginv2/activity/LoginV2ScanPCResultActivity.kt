/*
 * This phone signs in by scanning the code a signed-in computer shows (from the scanner,
 * extras "token" and "corp_code"): it tells the server the code was scanned, then polls once a
 * second for up to a minute (checkScanPcResultWithTimeout) until the computer's user confirms.
 * A confirmed answer is a sign-in answer, taken on like any other (LoginV2BaseActivity's
 * handleLoginResult: the user's details, agreements, home screen). A refusal, the time running out
 * or a failure shows why, with a button to scan again (ScanPcClickListener 1); back leaves (0).
 */
package com.bytedance.topgo.loginv2.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.bean.LoginV2Result
import com.bytedance.topgo.viewmodel.LoginScanPCViewModel
import com.volcengine.corplink.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.ScanPcCheckCallback
import unnamed.ScanPcClickListener
import unnamed.checkScanPcResultWithTimeout

class LoginV2ScanPCResultActivity : LoginV2BaseActivity() {
    override val logTag = "LoginV2ScanPCResultActivity"

    // LoginV2BaseActivity has getViewModel() (its sign-in view model): this one's getter is renamed.
    @get:JvmName("getScanViewModel")
    val viewModel: LoginScanPCViewModel by viewModels()

    /** The token the server handed for polling; null until the scan is acknowledged. */
    @Volatile
    var scanToken: String? = null
    var isChecking = false
    private var checkJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2_scan_pc_result)
        findViewById<View>(R.id.iv_scan_pc_back).setOnClickListener(ScanPcClickListener(this, 0))
        findViewById<View>(R.id.btn_scan_pc_again).setOnClickListener(ScanPcClickListener(this, 1))
        val token = intent.getStringExtra("token")
        if (token.isNullOrEmpty()) {
            showFailure(getString(R.string.login_v2_scan_pc_failed))
            return
        }
        viewModel.scanPC(token, intent.getStringExtra("corp_code"), ScanPcCheckCallback(this, 0))
        isChecking = true
        checkJob = lifecycleScope.launch { checkScanPcResultWithTimeout(this@LoginV2ScanPCResultActivity) }
    }

    /** The computer's user confirmed: the polling stops and the sign-in goes on. */
    fun onConfirmed(result: LoginV2Result) {
        checkJob?.cancel()
        scanToken = null
        findViewById<TextView>(R.id.tv_scan_pc_status).setText(R.string.login_v2_scan_pc_confirmed)
        showLoadingDialog()
        handleLoginResult(null, result)
    }

    fun showFailure(message: String) {
        checkJob?.cancel()
        scanToken = null
        findViewById<ImageView>(R.id.iv_scan_pc_status).setImageResource(R.drawable.ic_scan_result_fail)
        findViewById<TextView>(R.id.tv_scan_pc_status).text = message
        findViewById<View>(R.id.btn_scan_pc_again).visibility = View.VISIBLE
    }
}
