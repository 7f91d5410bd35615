/*
 * Advanced diagnosis of one address the user cannot reach: it is requested a few times (delay,
 * jitter, TCP connect time, traceroute; SelfCheckAccessItem) and the result shown; with the
 * user's description of the problem it can be sent to IT support as feedback (source "advanced
 * check", type "address not reachable").
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.diagnose.DiagnoseResultType
import com.bytedance.topgo.base.diagnose.SelfCheckAccessItem
import com.bytedance.topgo.bean.FeedbackProblemBean
import com.bytedance.topgo.viewmodel.FeedbackViewModel
import com.volcengine.corplink.R
import kotlinx.coroutines.launch
import org.json.JSONArray
import unnamed.BaseViewModel

/**
 * The check runs in lifecycleScope and hands its result to showItemResult, which stores it in
 * itemResult and details. upload() can send feedback only after that has happened at least once.
 */
class DiagnoseAdvancedActivity : BaseActivity() {
    private val feedbackViewModel: FeedbackViewModel by viewModels()
    private lateinit var urlEdit: EditText
    private lateinit var descEdit: EditText
    private lateinit var checkButton: View
    private lateinit var resultText: TextView
    private lateinit var suggestText: TextView
    private lateinit var uploadButton: View

    /** The last check's result and the details uploaded with it. */
    var itemResult: DiagnoseItemResult? = null
    var details: JSONArray? = null

    override fun initViewModel(): BaseViewModel {
        // Every feedback answer hides the loading dialog that upload() opened, whatever the
        // outcome. The returned view model is the one BaseActivity works with.
        feedbackViewModel.result.observe(this) { hideLoadingDialog() }
        return feedbackViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diagnose_advanced)
        setToolbar(getString(R.string.diagnose_advanced), false)
        urlEdit = findViewById(R.id.et_diagnose_url)
        descEdit = findViewById(R.id.et_diagnose_desc)
        checkButton = findViewById(R.id.btn_diagnose_check)
        resultText = findViewById(R.id.tv_diagnose_result)
        suggestText = findViewById(R.id.tv_diagnose_suggest)
        uploadButton = findViewById(R.id.btn_diagnose_upload)
        checkButton.setOnClickListener { check() }
        uploadButton.setOnClickListener { upload() }
    }

    /**
     * Reads the address and description, locks the screen while the check runs, and then diagnoses
     * on a coroutine.
     */
    private fun check() {
        val url = urlEdit.text.toString().trim()
        // The input is trimmed first, so an address of only spaces also shows the toast and starts
        // nothing.
        if (url.isEmpty()) {
            showToast(getString(R.string.diagnose_advanced_url_empty))
            return
        }
        val info = SelfCheckAccessItem.DiagnoseResultSelfAccess()
        info.url = url
        info.problemDesc = descEdit.text.toString().trim()
        // This stops a second check from starting and hides the previous result's upload until the
        // new one arrives. showItemResult turns the button back on.
        checkButton.isEnabled = false
        uploadButton.visibility = View.GONE
        suggestText.visibility = View.GONE
        resultText.setText(R.string.diagnose_item_checking)
        // The coroutine belongs to the activity's lifecycle, so it is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch {
            val result = SelfCheckAccessItem().diagnose(applicationContext, info)
            showItemResult(result, this@DiagnoseAdvancedActivity)
        }
    }

    private fun upload() {
        // Nothing is sent before a check has finished, or when the result's info is not a
        // DiagnoseResultType.DiagnoseResultSelfAccess.
        val result = itemResult ?: return
        val info = result.info as? SelfCheckAccessItem.DiagnoseResultSelfAccess ?: return
        showLoadingDialog()
        // The arguments are: success flag, message, details as JSON text (null without details),
        // problem type, source and content. The content is the user's description, or the checked
        // address when the description is empty.
        feedbackViewModel.feedback(
            result.result == DiagnoseResultType.ITEM_SUCCESS, result.msg, details?.toString(),
            FeedbackProblemBean.TYPE_NET_ADDRESS_ERROR, FeedbackViewModel.FEEDBACK_SOURCE_ADVANCED_DIAGNOSE,
            if (info.problemDesc.isNullOrEmpty()) info.url ?: "" else info.problemDesc!!
        )
    }

    companion object {
        /** Shows the check's result and keeps it, with its details, for the upload. */
        @JvmStatic
        fun showItemResult(result: DiagnoseItemResult, activity: DiagnoseAdvancedActivity) {
            // The coroutine can finish after the user has left. In that case no view is touched
            // and nothing is stored.
            if (activity.isFinishing || activity.isDestroyed) return
            val details = JSONArray()
            // A fresh array is filled by the result's info. With no info, the uploaded details are
            // an empty array.
            result.info?.collectionInfo(activity, result, details)
            activity.itemResult = result
            activity.details = details
            activity.checkButton.isEnabled = true
            val ok = result.result == DiagnoseResultType.ITEM_SUCCESS
            activity.resultText.text = result.msg
            activity.resultText.setTextColor(activity.getColor(if (ok) R.color.diagnose_success else R.color.diagnose_fail))
            activity.suggestText.text = result.suggest
            // The suggestion is shown only when the result carries a non-empty one, for success
            // and failure alike.
            activity.suggestText.visibility = if (result.suggest.isNullOrEmpty()) View.GONE else View.VISIBLE
            // The upload is offered after every result, including successful ones.
            activity.uploadButton.visibility = View.VISIBLE
        }
    }
}
