/*
 * The in-app web page: opens the "url" extra under the "title" extra, with the server's cookies
 * handed to the page, the load progress line, the network-error panel and the "more" menu
 * (copy link, open in browser, and upload log when "show_upload_log" is set) of
 * BaseWebViewWrapperActivity.
 */
package com.bytedance.topgo.activity.common

import android.os.Bundle
import com.bytedance.topgo.base.BaseWebViewWrapperActivity
import com.volcengine.corplink.R

class CommonWebviewActivity : BaseWebViewWrapperActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_webview)
        onCreateInit(savedInstanceState)
    }

    override fun initViewOnCreate() {
        setToolbar(intent.getStringExtra("title") ?: "", false)
        val url = intent.getStringExtra("url")
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            setWebviewCookie(url)
        }
        loadUrl(url)
    }
}
