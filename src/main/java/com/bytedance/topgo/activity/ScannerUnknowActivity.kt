/*
 * A scanned code the app cannot open (extra "code"): shows its text, which the user can copy.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import android.widget.TextView
import com.bytedance.topgo.base.BaseActivity
import com.volcengine.corplink.R
import unnamed.ClipboardUtils

class ScannerUnknowActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner_unknow)
        setToolbar(getString(R.string.scan_unknow_title), false)
        val code = intent.getStringExtra("code")
        findViewById<TextView>(R.id.tv_scan_unknow_code).text = code
        findViewById<TextView>(R.id.btn_scan_unknow_copy).setOnClickListener {
            ClipboardUtils.copyText(code)
        }
    }
}
