/*
 * One guest account (the record in extra "guest_info"): its network, account, password and
 * validity, to copy or to share with the visitor (the system share sheet). Its buttons go to
 * onGuestPasswordClick (ClickHandler3 kind 6 calls it the same way).
 */
package com.bytedance.topgo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.WifiSettingBean
import com.volcengine.corplink.R
import unnamed.AppConfig
import unnamed.ClipboardUtils
import unnamed.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GuestWifiPasswordActivity : BaseActivity() {
    /**
     * Set in onCreate from the "guest_info" extra. shareText and the click handler can run only
     * after that.
     */
    lateinit var record: GuestWifiRecordBean
    /**
     * Read again from the stored "guest_wifi_setting" on every access. It is null when nothing is
     * stored or the stored object is not a WifiSettingBean.
     */
    val wifiName: String?
        get() = (AppConfig.getInstance().getObject("guest_wifi_setting", null) as? WifiSettingBean)?.guestSetting?.wifiName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_wifi_password)
        setToolbar(getString(R.string.guest_wifi_title), false)
        // The extra must hold a GuestWifiRecordBean, as start() puts it there.
        record = intent.getSerializableExtra("guest_info") as GuestWifiRecordBean
        findViewById<TextView>(R.id.tv_guest_wifi_name).text = wifiName
        findViewById<TextView>(R.id.tv_guest_wifi_account).text = record.account
        findViewById<TextView>(R.id.tv_guest_wifi_pwd).text = record.password
        // Expiration is in seconds and Date wants milliseconds, so 90 becomes 90000. With no
        // expiration, the field keeps its layout text.
        record.expiration?.let {
            findViewById<TextView>(R.id.tv_expire).text =
                getString(R.string.guest_wifi_expire_at, SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(it * 1000L)))
        }
        findViewById<View>(R.id.btn_guest_copy).setOnClickListener { onGuestPasswordClick(this, it) }
        findViewById<View>(R.id.btn_guest_share).setOnClickListener { onGuestPasswordClick(this, it) }
    }

    /** The text handed to the visitor: network, account and password. */
    fun shareText(): String = getString(R.string.guest_wifi_account_pwd_text, wifiName, record.account, record.password)

    companion object {
        @JvmStatic
        fun start(context: Context, record: GuestWifiRecordBean) {
            // The record is passed as a Serializable extra, which onCreate reads back.
            context.startActivity(Intent(context, GuestWifiPasswordActivity::class.java).putExtra("guest_info", record))
        }

        @JvmStatic
        fun onGuestPasswordClick(activity: GuestWifiPasswordActivity, view: View?) {
            // A null view, or any other id, does nothing.
            when (view?.id) {
                R.id.btn_guest_copy -> {
                    // Copy and share hand over the same text, built from the network name, account
                    // and password.
                    ClipboardUtils.copyText(activity.shareText())
                    ToastUtils.show(Toast.LENGTH_SHORT, activity.getString(R.string.guest_wifi_account_pwd_copy_success))
                }
                R.id.btn_guest_share -> {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, activity.shareText())
                    // The chooser lets the user pick the app that receives the plain text.
                    activity.startActivity(Intent.createChooser(send, activity.getString(R.string.guest_wifi_share)))
                }
            }
        }
    }
}
