/*
 * Runs the network diagnosis and shows it as it goes: one row per check (waiting, checking, then
 * its message, in green or red, with a suggestion when it failed), then the overall result. The
 * targets come from the server's diagnosis settings (DiagnoseConfigViewModel; the last good
 * answer when the server can't be reached). The result with its details can be sent to IT
 * support as feedback (source "self check"), and the diagnosis run again.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult
import com.bytedance.topgo.base.diagnose.DiagnoseManager
import com.bytedance.topgo.base.diagnose.DiagnoseResultType
import com.bytedance.topgo.base.vpn.VpnManager
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.FeedbackProblemBean
import com.bytedance.topgo.viewmodel.DiagnoseConfigViewModel
import com.bytedance.topgo.viewmodel.FeedbackViewModel
import com.volcengine.corplink.R
import org.json.JSONArray
import unnamed.BaseViewModel
import unnamed.DiagnoseListener
import unnamed.DiagnoseParam

/**
 * DiagnoseManager reports through the DiagnoseListener methods below. Each one that changes views
 * does so inside runOnUiThread.
 */
class DiagnoseProcessActivity : BaseActivity(), DiagnoseListener {
    private val configViewModel: DiagnoseConfigViewModel by viewModels()
    private val feedbackViewModel: FeedbackViewModel by viewModels()
    /**
     * There is one result row per check type, filled once in onCreate. Callbacks for a type
     * without a row are ignored.
     */
    private val rows = HashMap<DiagnoseCheckType, View>()
    /**
     * This one list sets the order of the rows and is handed to every DiagnoseManager that
     * startDiagnose creates.
     */
    private val checks = DiagnoseManager.defaultChecks()
    /**
     * Stays null until the first config answer arrives. It is replaced on each retry and cancelled
     * in onDestroy.
     */
    private var manager: DiagnoseManager? = null
    private lateinit var totalText: TextView
    private lateinit var totalSuggest: TextView
    private lateinit var uploadButton: View
    private lateinit var retryButton: View

    /** The last finished diagnosis: overall result and the details uploaded with it. */
    var totalResult: DiagnoseItemResult? = null
    var details: JSONArray? = null

    /**
     * Every feedback answer hides the loading dialog opened by upload(), success or not.
     */
    override fun initViewModel(): BaseViewModel {
        feedbackViewModel.result.observe(this) { hideLoadingDialog() }
        return feedbackViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diagnose_process)
        setToolbar(getString(R.string.diagnose_title), false)
        totalText = findViewById(R.id.tv_diagnose_total)
        totalSuggest = findViewById(R.id.tv_diagnose_total_suggest)
        uploadButton = findViewById(R.id.btn_diagnose_upload)
        retryButton = findViewById(R.id.tv_diagnose_retry)
        val container = findViewById<LinearLayout>(R.id.layout_diagnose_items)
        // Rows follow the order of checks, and each is labelled through nameOf.
        for (type in checks.map { it.checkType }) {
            // The row is inflated without being attached, so that it takes the container's layout
            // params, and is then added explicitly.
            val row = LayoutInflater.from(this).inflate(R.layout.item_diagnose_check, container, false)
            row.findViewById<TextView>(R.id.tv_check_name).setText(nameOf(type))
            container.addView(row)
            rows[type] = row
        }
        uploadButton.setOnClickListener { upload() }
        retryButton.setOnClickListener { startDiagnose() }
        // The diagnosis starts on every creation, including after recreation.
        startDiagnose()
    }

    /**
     * Resets the screen to its waiting state first. The manager is created only once the diagnosis
     * settings have answered.
     */
    private fun startDiagnose() {
        uploadButton.visibility = View.GONE
        retryButton.visibility = View.GONE
        totalSuggest.visibility = View.GONE
        totalText.setText(R.string.diagnose_running)
        // Every row goes back to "waiting", in the pending colour and with no suggestion.
        for (row in rows.values) {
            setRow(row, getString(R.string.diagnose_item_waiting), R.color.diagnose_pending, null)
        }
        configViewModel.getDiagnoseConfig {
            // The settings can answer after the activity has closed. In that case no diagnosis is
            // started.
            if (isFinishing || isDestroyed) return@getDiagnoseConfig
            // The parameters are built from whatever settings value the view model holds at this
            // moment.
            val param = DiagnoseParam.create(this, configViewModel.diagnoseConfgData.value)
            // The manager receives vpnStatus as a function reference and calls it whenever it
            // needs the VPN state.
            manager = DiagnoseManager(applicationContext, param, this, checks, ::vpnStatus).also { it.start() }
        }
    }

    /**
     * Each half is read under its own runCatching, so if one call throws, the other value is still
     * returned. A failed read becomes null.
     */
    private fun vpnStatus(): Pair<VpnInfoBean?, VpnManager?> {
        val operator = VpnOperatorImplKt.getInstance(true, true)
        return runCatching { operator.getCurrentStatus() }.getOrNull() to runCatching { operator.readyManager() }.getOrNull()
    }

    private fun upload() {
        // Nothing is sent until a completed diagnosis has stored totalResult.
        val total = totalResult ?: return
        showLoadingDialog()
        // Unlike the advanced check, the content is a fixed string rather than text typed by the
        // user.
        feedbackViewModel.feedback(
            total.result == DiagnoseResultType.ITEM_SUCCESS, total.msg, details?.toString(),
            FeedbackProblemBean.TYPE_NET_DIAGNOSE_ERROR, FeedbackViewModel.FEEDBACK_SOURCE_DIAGNOSE,
            getString(R.string.diagnose_feedback_content)
        )
    }

    /**
     * Nothing to do here, because startDiagnose has already put every row in its waiting state.
     */
    override fun onDiagnoseStart() {}

    override fun onItemStart(checkType: DiagnoseCheckType) {
        runOnUiThread {
            rows[checkType]?.let { setRow(it, getString(R.string.diagnose_item_checking), R.color.diagnose_pending, null) }
        }
    }

    override fun onItemComplete(checkType: DiagnoseCheckType, result: DiagnoseItemResult) {
        // The row is found from result.type rather than from checkType.
        runOnUiThread { showItemResult(result, this) }
    }

    override fun onDiagnoseEnd(result: DiagnoseItemResult, details: JSONArray, time: Long, completed: Boolean) {
        // A run that did not complete leaves the screen and totalResult untouched. Since
        // startDiagnose hid the buttons, no upload or retry is offered afterwards.
        if (!completed) return
        runOnUiThread {
            if (isFinishing || isDestroyed) return@runOnUiThread
            totalResult = result
            this.details = details
            totalText.text = result.msg
            totalText.setTextColor(getColor(colorOf(result)))
            totalSuggest.text = result.suggest
            totalSuggest.visibility = if (result.suggest.isNullOrEmpty()) View.GONE else View.VISIBLE
            uploadButton.visibility = View.VISIBLE
            retryButton.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        // The manager is cancelled before the activity is torn down. It is null if the settings
        // never answered.
        manager?.cancel()
        super.onDestroy()
    }

    /**
     * A null or empty suggestion hides the row's suggestion line.
     */
    private fun setRow(row: View, text: String?, color: Int, suggest: String?) {
        row.findViewById<TextView>(R.id.tv_check_result).apply {
            this.text = text
            setTextColor(getColor(color))
        }
        row.findViewById<TextView>(R.id.tv_check_suggest).apply {
            this.text = suggest
            visibility = if (suggest.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    companion object {
        /** Shows one check's result in its row. */
        @JvmStatic
        fun showItemResult(result: DiagnoseItemResult, activity: DiagnoseProcessActivity) {
            // A result without a type, or with a type that has no row, changes nothing.
            val row = activity.rows[result.type ?: return] ?: return
            val failed = result.result != DiagnoseResultType.ITEM_SUCCESS
            // A suggestion is shown only for failures. A successful check hides it even if the
            // result carries one.
            activity.setRow(row, result.msg, colorOf(result), if (failed) result.suggest else null)
        }

        /**
         * Only ITEM_SUCCESS is shown in green. Every other result type is shown in the failure
         * colour.
         */
        private fun colorOf(result: DiagnoseItemResult): Int =
            if (result.result == DiagnoseResultType.ITEM_SUCCESS) R.color.diagnose_success else R.color.diagnose_fail

        /**
         * This is a when expression without else, so it must name every DiagnoseCheckType. A new
         * check type needs a label here before the code will compile.
         */
        private fun nameOf(type: DiagnoseCheckType): Int = when (type) {
            DiagnoseCheckType.NET_CHECK -> R.string.diagnose_item_net
            DiagnoseCheckType.PROXY_CHECK -> R.string.diagnose_item_proxy
            DiagnoseCheckType.DNS_CHECK -> R.string.diagnose_item_dns
            DiagnoseCheckType.PUBLIC_NETWORK_CHECK -> R.string.diagnose_item_public
            DiagnoseCheckType.API_CHECK -> R.string.diagnose_item_api
            DiagnoseCheckType.PRIVATE_NETWORK_CHECK -> R.string.diagnose_item_private
            DiagnoseCheckType.VPN_CHECK -> R.string.diagnose_item_vpn
        }
    }
}
