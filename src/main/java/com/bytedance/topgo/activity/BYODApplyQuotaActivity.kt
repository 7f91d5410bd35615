/*
 * Apply for more trusted devices: the user picks the number of devices (from the current quota,
 * EXTRA_USER_MAX_QUOTA, up to the most one may ask for, EXTRA_APPLY_MAX_QUOTA), gives a reason and
 * submits; the approval flow the application will go through is shown when the company has one.
 * The toolbar's action and a submitted application open the application records.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.bytedance.topgo.activity.adapter.ByodQuotaSpinnerAdapter
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.BYODApprovalPreviewUiModel
import com.bytedance.topgo.view.CustomSpinner
import com.bytedance.topgo.viewmodel.BYODApplyQuotaViewModel
import com.volcengine.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.BaseViewModel
import unnamed.SpinnerEventsListener
import unnamed.LayoutTitlebarBinding

class BYODApplyQuotaActivity : BaseActivity() {
    /**
     * The view model is built through ActivityViewModelFactory with this activity rather than the
     * default factory.
     */
    private val viewModel: BYODApplyQuotaViewModel by viewModels { ActivityViewModelFactory(this) }
    private lateinit var adapter: ByodQuotaSpinnerAdapter
    private lateinit var spinner: CustomSpinner
    private lateinit var reason: EditText
    /**
     * The quota the user already has, read from EXTRA_USER_MAX_QUOTA (0 when missing); submit
     * refuses any choice not above it.
     */
    private var userMaxQuota = 0

    override fun initViewModel(): BaseViewModel {
        viewModel.approvalPreview.observe(this) { showApprovalPreview(it) }
        // Any value emitted here counts as a submitted application: the records open and this form
        // finishes, so Back does not return to it.
        viewModel.createApprovalResult.observe(this) {
            showToast(getString(R.string.byod_apply_quota_submitted))
            startActivity(Intent(this, BYODApplyQuotaRecordsActivity::class.java))
            finish()
        }
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_byod_apply_quota)
        setToolbar(getString(R.string.byod_apply_quota_title), false)
        val toolbar = LayoutTitlebarBinding.bind(findViewById(R.id.toolbar))
        toolbar.moreAction.text = getString(R.string.byod_apply_quota_record)
        toolbar.moreAction.setOnClickListener {
            startActivity(Intent(this, BYODApplyQuotaRecordsActivity::class.java))
        }
        userMaxQuota = intent.getIntExtra(EXTRA_USER_MAX_QUOTA, 0)
        val applyMaxQuota = intent.getIntExtra(EXTRA_APPLY_MAX_QUOTA, 0)
        // The choices run from the current quota up to the larger of the two extras. With 3 and 5
        // they are [3, 4, 5]. When the apply limit is missing (0) or below 3 the list is just [3],
        // and submit can only answer that nothing changed.
        adapter = ByodQuotaSpinnerAdapter(userMaxQuota, (userMaxQuota..maxOf(userMaxQuota, applyMaxQuota)).toList())
        spinner = findViewById(R.id.spinner_quota)
        reason = findViewById(R.id.et_reason)
        spinner.adapter = adapter
        // The adapter's listOpen flag follows the drop-down opening and closing, and
        // notifyDataSetChanged makes it redraw its views for the new state.
        spinner.spinnerEventsListener = object : SpinnerEventsListener {
            override fun onSpinnerOpened() {
                adapter.listOpen = true
                adapter.notifyDataSetChanged()
            }

            override fun onSpinnerClosed() {
                adapter.listOpen = false
                adapter.notifyDataSetChanged()
            }
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The chosen quota is kept on the adapter, which is where submit reads it from.
                adapter.selectedQuota = adapter.getItem(position)
                adapter.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListener { submit() }
        viewModel.getApprovalPreview()
    }

    private fun submit() {
        val quota = adapter.selectedQuota
        val text = reason.text.toString().trim()
        // The quota is checked before the reason. A choice equal to the current quota (3 with a
        // current quota of 3) gets the unchanged message even when a reason is typed. The reason
        // is trimmed, so one made only of spaces counts as empty.
        when {
            quota <= userMaxQuota -> showToast(getString(R.string.byod_apply_quota_unchanged))
            text.isEmpty() -> showToast(getString(R.string.byod_apply_quota_reason_empty))
            else -> viewModel.createApproval(quota, text)
        }
    }

    private fun showApprovalPreview(model: BYODApprovalPreviewUiModel?) {
        val nodes = findViewById<LinearLayout>(R.id.layout_approval_nodes)
        nodes.removeAllViews()
        // A null preview hides both the heading and the node list. A preview with no nodes leaves
        // the heading showing over an empty list.
        val visibility = if (model == null) View.GONE else View.VISIBLE
        nodes.visibility = visibility
        findViewById<View>(R.id.tv_approval_title).visibility = visibility
        model?.nodes?.forEach { node ->
            val line = TextView(this)
            val names = node.users.joinToString(", ") { it.name }
            // A node with no users shows only its title; otherwise it shows the title, a colon and
            // the names joined by commas, as in "Title: A, B".
            line.text = if (names.isEmpty()) getString(node.titleResId) else getString(node.titleResId) + ": " + names
            // These are raw pixels, not dp, so the spacing shrinks on denser screens.
            line.setPadding(0, 6, 0, 6)
            nodes.addView(line)
        }
    }

    companion object {
        /**
         * Both extras are read with a default of 0.
         */
        const val EXTRA_USER_MAX_QUOTA = "user_max_quota"
        const val EXTRA_APPLY_MAX_QUOTA = "apply_max_quota"
    }
}
