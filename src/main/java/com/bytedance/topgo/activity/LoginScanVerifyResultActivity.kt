/*
 * The end of approving a sign-in by scanning (LoginScanResultActivity): tells the user the
 * computer is now signed in ("result" extra "success") or that it was not; the close button
 * (onCloseClick, also ClickHandler3 kind 16) leaves.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.topgo.base.BaseActivity
import com.volcengine.corplink.R

class LoginScanVerifyResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_scan_verify_result)
        val success = "success" == intent.getStringExtra("result")
        findViewById<ImageView>(R.id.iv_scan_verify_result)
            .setImageResource(if (success) R.drawable.ic_scan_result_success else R.drawable.ic_scan_result_fail)
        findViewById<TextView>(R.id.tv_scan_verify_result)
            .setText(if (success) R.string.login_scan_verify_success else R.string.login_scan_verify_fail)
        findViewById<View>(R.id.btn_scan_verify_close).setOnClickListener { onCloseClick(this, it) }
    }

    companion object {
        @JvmStatic
        fun onCloseClick(activity: LoginScanVerifyResultActivity, view: View?) {
            activity.finish()
        }
    }
}
