/*
 * Shows one page (a bundled file:///android_asset/... page or a server-given address) under a
 * title: extras "title" and "url". Used for the device-trust guides and privacy statement.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import android.view.View
import com.bytedance.topgo.base.BaseWebViewActivity
import com.volcengine.corplink.R

open class LocalHtmlActivity : BaseWebViewActivity() {
    /** The screen's layout: a WebView (webview) under a toolbar (toolbar_tv_id, toolbar_back_btn). */
    open val layoutId: Int = R.layout.activity_common_webview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        findViewById<View>(R.id.toolbar_close)?.visibility = View.GONE
        findViewById<View>(R.id.toolbar_more)?.visibility = View.GONE
        onCreateInit(savedInstanceState)
        setToolbar(intent.getStringExtra("title"), false)
        loadUrl(intent.getStringExtra("url"))
    }
}
