/*
 * The device security check (corplink://security_check): runs the check over the tenant's
 * configs (kept from the server, or the built-in defaults), shows the score, what the overall risk
 * means and each check's outcome, and reports the outcome to the server (SecurityConfigViewModel).
 * "Check again" runs it anew.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.SecurityCheckItemBean
import com.bytedance.topgo.bean.SecurityCheckResultBean
import com.bytedance.topgo.viewmodel.SecurityConfigViewModel
import com.volcengine.corplink.R
import unnamed.BaseViewModel

/**
 * Results arrive through SecurityConfigViewModel.securityCheckResult and are drawn by
 * showCheckResult. runCheck only resets the screen and asks for a new check.
 */
class SecurityCheckActivity : BaseActivity() {
    private val viewModel: SecurityConfigViewModel by viewModels()
    /**
     * Created together with the activity. showCheckResult replaces its items wholesale.
     */
    private val adapter = ItemsAdapter()

    override fun initViewModel(): BaseViewModel {
        // Every posted result, including null, goes to showCheckResult, which ignores null.
        viewModel.securityCheckResult.observe(this) { showCheckResult(this, it) }
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_check)
        setToolbar(getString(R.string.security_check_title), false)
        val list = findViewById<RecyclerView>(R.id.rv_items)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<Button>(R.id.btn_check_again).setOnClickListener { runCheck() }
        // The configs are requested and a check starts right away. Nothing here waits for the
        // configs to arrive before checking.
        viewModel.getSecurityConfig()
        runCheck()
    }

    /**
     * The button stays disabled until showCheckResult receives a non-null result. A null result
     * leaves it disabled.
     */
    private fun runCheck() {
        findViewById<TextView>(R.id.tv_score).text = ""
        findViewById<TextView>(R.id.tv_level_desc).setText(R.string.security_check_running)
        findViewById<View>(R.id.btn_check_again).isEnabled = false
        viewModel.doSecurityCheck()
    }

    private class ItemsAdapter : RecyclerView.Adapter<ItemsAdapter.Holder>() {
        /**
         * Only showCheckResult writes to this list, and it does so before notifyDataSetChanged.
         */
        val items = ArrayList<SecurityCheckItemBean>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_security_check, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val context = holder.itemView.context
            // Ids not in TITLES fall back to the generic title with the raw id filled in. For
            // example, an id "vpn" shows security_item_other formatted with "vpn".
            holder.title.text = TITLES[item.id]?.let { context.getString(it) }
                ?: context.getString(R.string.security_item_other, item.id)
            // Risk level to text and colour: 0 or below means passed, 1 means low, 2 means medium
            // (drawn in the low-risk colour), and anything from 3 up means high. For example, -1
            // reads as passed and 5 as high.
            val (text, color) = when {
                item.result <= 0 -> R.string.security_item_passed to R.color.trust_safe
                item.result == 1 -> R.string.security_item_risk_low to R.color.trust_risk_low
                item.result == 2 -> R.string.security_item_risk_medium to R.color.trust_risk_low
                else -> R.string.security_item_risk_high to R.color.trust_risk_high
            }
            holder.result.setText(text)
            holder.result.setTextColor(ContextCompat.getColor(context, color))
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.tv_item_title)
            val result: TextView = view.findViewById(R.id.tv_item_result)
        }
    }

    companion object {
        /**
         * Check id to title string. "network" and "wifi_proxy" share the same title.
         */
        private val TITLES = mapOf(
            "root" to R.string.security_item_root,
            "certificate" to R.string.security_item_certificate,
            "wifi" to R.string.security_item_wifi,
            "wifi_wep" to R.string.security_item_wifi_wep,
            "network" to R.string.security_item_network,
            "wifi_proxy" to R.string.security_item_network,
            "password" to R.string.security_item_password,
            "lock_image" to R.string.security_item_lock_image,
            "debug_off" to R.string.security_item_debug_off,
            "debug_on" to R.string.security_item_debug_on,
        )

        /** Shows a finished check on the screen; a null result leaves it as it is. */
        @JvmStatic
        fun showCheckResult(activity: SecurityCheckActivity, result: SecurityCheckResultBean?) {
            // A null result returns here, leaving the running text and the disabled button as they
            // are.
            result ?: return
            activity.findViewById<TextView>(R.id.tv_score).text = result.score.toString()
            activity.findViewById<TextView>(R.id.tv_level_desc).text = result.describe
            activity.findViewById<View>(R.id.btn_check_again).isEnabled = true
            // The whole list is replaced and redrawn, so items from the previous check never
            // remain.
            activity.adapter.items.clear()
            activity.adapter.items.addAll(result.items)
            activity.adapter.notifyDataSetChanged()
        }
    }
}
