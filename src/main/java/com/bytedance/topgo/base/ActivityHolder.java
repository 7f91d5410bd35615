/*
 * Hands a web page screen and its WebView to the tasks that act on it later: the page-load
 * timeout check (LoadTimeoutTask) and the deferred page loads.
 */
package com.bytedance.topgo.base;

import android.webkit.WebView;

public final class ActivityHolder {
    public final BaseWebViewWrapperActivity activity;
    public final WebView webView;

    public ActivityHolder(BaseWebViewWrapperActivity activity) {
        this.activity = activity;
        this.webView = activity.mWebView;
    }
}
