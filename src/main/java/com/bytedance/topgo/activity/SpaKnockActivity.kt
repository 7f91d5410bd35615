/*
 * The SPA knock page, opened before sign-in (from_page "page_login"), from home ("page_main") or by
 * the SPA loop ("page_loop") when the company's gateway wants a knock. The user enters the knock
 * code their administrator gave them; SpaViewModel detects the knock service and sends the signed
 * knock. When the gateway accepts it the code is kept (the "knock-token" header of every request
 * and the SPA loop read it), the loop is started and the page closes, so sign-in goes on.
 */
package com.bytedance.topgo.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.protobuf.KnockBean
import com.bytedance.topgo.viewmodel.SpaViewModel
import com.volcengine.corplink.R
import unnamed.BaseViewModel
import unnamed.SdkUtils
import unnamed.SpaManager
import unnamed.SpaStatusChecker

class SpaKnockActivity : BaseActivity() {
    private val spaViewModel: SpaViewModel by viewModels()
    private lateinit var codeInput: EditText
    private lateinit var errorText: TextView
    private var pendingCode: String? = null

    override fun initViewModel(): BaseViewModel = spaViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spa_knock)
        codeInput = findViewById(R.id.et_spa_code)
        errorText = findViewById(R.id.tv_spa_error)
        findViewById<View>(R.id.toolbar_back_btn).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_spa_knock).setOnClickListener { knock() }
        spaViewModel.getAuthKnockResp().observe(this) { onKnockAnswer(it) }
        SdkUtils.logInfo(TAG, "knock page from ${intent.getStringExtra("from_page")}")
    }

    private fun knock() {
        val code = codeInput.text.toString().trim()
        if (code.isEmpty()) {
            showError(getString(R.string.spa_knock_empty))
            return
        }
        errorText.visibility = View.GONE
        pendingCode = code
        showLoadingDialog(false)
        spaViewModel.tryAuthSpa(code)
    }

    private fun onKnockAnswer(resp: KnockBean.response?) {
        val code = pendingCode ?: return
        pendingCode = null
        hideLoadingDialog()
        if (resp != null && resp.code == 0) {
            SpaManager.spaStorage.value.saveAuthCode(code)
            SpaStatusChecker.check()
            setResult(RESULT_OK)
            finish()
            return
        }
        showError(resp?.message?.takeIf { it.isNotBlank() } ?: getString(R.string.spa_knock_failed))
    }

    private fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }

    companion object {
        private const val TAG = "SpaKnockActivity"

        /** A knock prompt's confirm (DialogClickHandler 25): the prompt closes. */
        @JvmStatic
        fun onKnockDialogClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

        /** A knock prompt's cancel (DialogClickHandler default kind). */
        @JvmStatic
        fun onKnockDialogCancel(dialog: DialogInterface?, which: Int) {
            dialog?.cancel()
        }
    }
}
