/*
 * The VPN recovery log: the last time the VPN repaired its connection on its own (the record the
 * home notice shows, VpnTipEventKV: its kind and when), and a button to clear it. Clicks go
 * through ClickDispatcher 8 to onViewClicked: the back button leaves, the clear button empties
 * the record.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.base.vpn.VpnMetricManager
import com.volcengine.corplink.R
import unnamed.ClickDispatcher
import unnamed.LayoutTitlebarBinding
import unnamed.VpnTipEventKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VpnRecoveryLogActivity : BaseActivity() {
    private lateinit var logText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LayoutInflater.from(this).inflate(R.layout.activity_vpn_recovery_log, null, false)
        setContentView(root)
        val titleBar = LayoutTitlebarBinding.bind(root.findViewById(R.id.layout_titlebar))
        titleBar.title.text = getString(R.string.vpn_recovery_log_title)
        titleBar.ivBack.setOnClickListener(ClickDispatcher(this, 8))
        root.findViewById<View>(R.id.btn_recovery_clear).setOnClickListener(ClickDispatcher(this, 8))
        logText = root.findViewById(R.id.tv_recovery_log)
        showLog()
    }

    private fun showLog() {
        val event = VpnTipEventKV().getAndPeekRecoveryEvent()
        logText.text = if (event == null) {
            getString(R.string.vpn_recovery_log_none)
        } else {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(event.timestamp))
            getString(R.string.vpn_recovery_log_entry, time, event.type)
        }
    }

    companion object {
        @JvmStatic
        fun onViewClicked(activity: VpnRecoveryLogActivity, view: View?) {
            if (view?.id == R.id.btn_recovery_clear) {
                VpnMetricManager.clearVpnRecoveryEvent()
                activity.showLog()
            } else {
                activity.finish()
            }
        }
    }
}
