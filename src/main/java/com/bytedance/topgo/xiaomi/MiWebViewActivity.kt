/*
 * Shows a titled WebView page for the url and title in the launch intent, or hands a non-http url
 * to an external app. While cookiesSynced is false, intercepted urls are taken over. The stored
 * nonce and TGC2 cookies go to the view model's generateSubTgc, and its tgcGenerateResult is
 * observed. syncCookies then swaps the WebView cookies for the returned sub values and reloads the
 * intent url, while subTgcRequested stops repeated intercepts from starting a second request.
 */
package com.bytedance.topgo.xiaomi

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView

import androidx.activity.viewModels

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.base.BaseWebViewWrapperActivity
import com.bytedance.topgo.xiaomi.bean.MiTgcBean
import com.bytedance.topgo.xiaomi.viewmodel.MiCasViewModel
import com.volcengine.corplink.R

import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import unnamed.KeyPairSignerCallback
import unnamed.FunctionObserver
import unnamed.ViewModelCallback
import unnamed.AppConfig
import unnamed.SdkUtils

class MiWebViewActivity : BaseWebViewWrapperActivity() {
    private val logTag = "MiWebviewActivity"

    private val viewModel:MiCasViewModel by viewModels()

    private var title:String? = null;
    private var url:String? = null;

    /**
     * A missing intent, url or title ends in setLoadUrlFail before anything loads, and the later
     * !! uses rely on that early return.
     */
    override fun initViewOnCreate() {
        if (intent != null) {
            url = intent.getStringExtra("url")
            title = intent.getStringExtra("title")
            SdkUtils.logInfo(logTag, "url=$url, title=$title")
            if (url == null || title == null) {
                setLoadUrlFail()
                return
            }

            // open non-http urls with an external app
            if (!url!!.startsWith("http")) {
                // Any url not starting with http, such as a mailto: link, is sent as ACTION_VIEW
                // and the activity finishes; https passes the prefix test and stays here. If
                // starting the intent throws, the failure view is shown instead.
                try {
                    val viewIntent = Intent()
                    viewIntent.action = Intent.ACTION_VIEW
                    viewIntent.data = Uri.parse(url)
                    startActivity(viewIntent)
                    finish()
                } catch (e: Exception) {
                    SdkUtils.logError("RouterManager", "startAppOpenUrl failed to start any Activity", e)
                    setLoadUrlFail()
                }
                return
            }

            setToolbar(title!!, false)
            setLoadUrlAllHide()
            setWebviewCookie(this.url!!)
            loadUrl(url!!)
        } else {
            setLoadUrlFail()
        }
    }

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_webview)
        initWindow(isTransparentNav = false, darkTextColor = true, hideToolBar = false, darkBar = true)
        onCreateInit(savedInstanceState)
    }

    /**
     * Only syncCookies sets this; once it is true, shouldOverrideUrlLoading skips its inner block
     * and returns false for every url.
     */
    private var cookiesSynced = false;
    // Set while a sub-ticket request is out; a failed request clears it (ViewModelCallback 13).
    var subTgcRequested = false;

    override fun shouldInterceptUrlLoading(view: WebView?, url: String): Boolean {
        return false
    }

    /**
     * Returns true for a url it takes over and false otherwise. Before sync, an unparseable url is
     * just swallowed, missing nonce or TGC2 cookies send the user to login, and otherwise at most
     * one sub-ticket request is started.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        SdkUtils.bracketTag(logTag)

        // 为某个页面注入cookie
        if (url != null && url.contains("", false)) {
            if (!cookiesSynced) {
                // 进入了目标页面，需要同步cookie，重新加载一下页面
                url.toHttpUrlOrNull()?.let {targetUrl->
                    SdkUtils.logInfo(logTag, "syncSubTgcCookie url=$targetUrl")

                    val nonceCookie = AppConfig.getInstance().getCookie("nonce")
                    val tgcCookie = AppConfig.getInstance().getCookie("TGC2")
                    if (nonceCookie == null || tgcCookie == null) {
                        BaseActivity.startLoginActivityClearTop(this, null)
                        return true
                    }


                    // The device id is the client id prefix with -2 appended, so prefix abc gives
                    // abc-2.
                    val clientId = TopGoApplication.clientIdPrefix + "-2"

                    val tgc = tgcCookie.value;
                    val nonce = nonceCookie.value;
                    if (!subTgcRequested) {
                        subTgcRequested = true
                        viewModel.generateSubTgc(device = clientId, tgc = tgc, nonce = nonce, errorCallBack = ViewModelCallback(this, 13))
                        // The observer is attached once, so later intercepts do not stack
                        // duplicate callbacks on tgcGenerateResult.
                        if (!viewModel.tgcGenerateResult.hasObservers()) {
                            viewModel.tgcGenerateResult.observe(this, FunctionObserver(10, KeyPairSignerCallback(this, targetUrl, view)))
                        }
                    }
                    // This returns true even while a request is pending, so urls keep being taken
                    // over until cookiesSynced is set.
                    return true
                }

                return true
            }
        }

        return false
    }

    companion object {
        const val INITIAL_STATE2 = 0

        /**
         * Builds a cookie named tag for domain, with the same fixed expiry as the nonce cookie, or
         * returns null so that unset response fields are skipped.
         */
        private fun buildCookie(value: String?, domain: String, tag: String) : Cookie? {
            if (value != null) {
                return Cookie.Builder()
                    .domain(domain)
                    .name(tag)
                    .value(value)
                    .expiresAt(253402300799999L)
                    .build()
            } else {
                return null
            }
        }

        // replaces the WebView cookies with the generated sub cookies and reloads the page
        fun syncCookies(activity: MiWebViewActivity ,url: HttpUrl, parent: WebView?, data: MiTgcBean) {
            // The flag is set first so that the reload at the end passes through
            // shouldOverrideUrlLoading without requesting another sub ticket.
            activity.cookiesSynced = true

            // The top-level nonce is saved in AppConfig for url.host, while the sub nonce is only
            // set in the WebView below.
            val nonceValue = data.nonce
            if (nonceValue != null) {
                val cookie = Cookie.Builder()
                    .domain(url.host)
                    .name("nonce")
                    .value(nonceValue)
                    .expiresAt(253402300799999L)
                    .build()
                AppConfig.getInstance().saveCookie("nonce", cookie, true)
            }

            val tgc = buildCookie(value = data.subTgc, domain = url.host, tag = "TGC2")
            val nonce = buildCookie(value = data.subNonce, domain = url.host, tag = "nonce")
            val dt2 = buildCookie(value = data.subDevice, domain = url.host, tag = "DT2")
            CookieSyncManager.createInstance(activity)
            val cookieManager = CookieManager.getInstance()

            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(activity.mWebView, true)
            // All WebView cookies, for every site, are cleared first, so earlier cookies do not
            // sit next to the sub TGC2, nonce and DT2 values set below.
            cookieManager.removeAllCookies(null)

            if (tgc != null) {
                cookieManager.setCookie(tgc.domain,  "${tgc.name}=${tgc.value}")
            }
            if (nonce != null) {
                cookieManager.setCookie(nonce.domain,  "${nonce.name}=${nonce.value}")
            }
            if (dt2 != null) {
                cookieManager.setCookie(dt2.domain,  "${dt2.name}=${dt2.value}")
            }
            cookieManager.flush()


            CookieSyncManager.getInstance().sync()
            // This reloads the url from the launch intent, not the intercepted one, and nothing
            // loads when parent is null.
            parent?.loadUrl(activity.url.toString())
        }
    }
}
