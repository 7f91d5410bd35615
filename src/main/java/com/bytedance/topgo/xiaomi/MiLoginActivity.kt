/*
 * Runs the CAS login in a WebView. It wipes all stored WebView cookies, seeds cookies for the
 * login URL and loads it. After each page finishes, it copies that page's cookies into AppConfig
 * as OkHttp cookies scoped to the page's host. The login's service parameter points back to a
 * loading page on the online host. Results from MiCasViewModel (the CAS callback, OTP info and
 * user info) reach the handlers registered in initViewModel.
 */
package com.bytedance.topgo.xiaomi

import android.os.Bundle
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseWebViewWrapperActivity
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.xiaomi.viewmodel.MiCasViewModel
import com.volcengine.corplink.R
import java.net.URLEncoder
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.FunctionObserver
import unnamed.MiCasCallbackRef
import unnamed.MiLoginUserInfoFunction
import unnamed.OtpLoginHandler
import unnamed.SdkUtils
import unnamed.StatusBarHelper

class MiLoginActivity : BaseWebViewWrapperActivity() {
    
    val viewModel by viewModels<MiCasViewModel>()
    private val logTag = "MiLoginActivity"
    /**
     * This is a relative path. The service value is URL-encoded so the nested URL stays a single
     * query value.
     */
    private val loginUrl = "/login?service=" +
            "${URLEncoder.encode(TopGoHost.getOnlineHost() + "/multiple-pages/xiaomi-loading.html")}&client=Android"

    override fun initViewModel(): BaseViewModel {
        viewModel.miCasCallBack.observe(this, FunctionObserver(1, MiCasCallbackRef(this)))
        viewModel.otpInfo.observe(this, FunctionObserver(1, OtpLoginHandler(this)))
        viewModel.userInfo.observe(this, FunctionObserver(1, MiLoginUserInfoFunction(this)))
        return viewModel
    }

    override fun initViewOnCreate() {
        setLoadUrlAllHide()
        // Session and persistent cookies are removed and flushed before seeding, so the login page
        // starts with only what setWebviewCookie adds.
        CookieManager.getInstance().removeSessionCookies(null)
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        setWebviewCookie(loginUrl)
        loadUrl(loginUrl)
        // Logs only whether a cookie exists for the login URL, never its value.
        SdkUtils.logInfo(logTag, "initViewOnCreate cookie present = " + !TextUtils.isEmpty(CookieManager.getInstance().getCookie(loginUrl)))
    }

    override fun shouldInterceptUrlLoading(view: WebView?, url: String?): Boolean {
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // This runs for every finished page, so cookies from each step of the login flow are
        // copied as it loads.
        saveCookiesFromUrl(url)
    }

    fun saveCookiesFromUrl(url: String?) {
        val cookieStr = CookieManager.getInstance().getCookie(url)
        SdkUtils.logInfo(logTag, "cookie present = ${!TextUtils.isEmpty(cookieStr)}")
        if (!TextUtils.isEmpty(cookieStr)) {
            val httpUrl = url!!.toHttpUrl()
            // The cookie string holds name=value pairs separated by "; ". For example, "sid=a;
            // tk=b=c" yields sid with value a and tk with value b=c.
            val cookies = cookieStr!!.split("; ")
            for (cookie in cookies) {
                // Split only at the first '=' so values containing '=' stay whole
                val item = cookie.split("=", limit = 2)
                // Only the cookie name is logged, never its value.
                SdkUtils.logInfo(logTag, "cookie item = ${item[0]}")
                // Each cookie is rebuilt with the page's host as its domain, whatever domain the
                // WebView held it under.
                val newCookie = Cookie.Builder()
                    .domain(httpUrl.host)
                    .name(item[0]).value(item.getOrElse(1) { "" })
                    // 9999-12-31T23:59:59.999Z, i.e. effectively never expires
                    .expiresAt(253402300799999L)
                    .build()
                SdkUtils.logInfo(logTag, "save cookie item = ${newCookie.name}")
                // The cookie's name is passed as the key to AppConfig.
                AppConfig.getInstance().saveCookie(item[0], newCookie, true)
            }
        }
    }

    companion object {
        const val defaultFlag = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xiaomi_login)
        StatusBarHelper.makeStatusBarTransparent(this)
        StatusBarHelper.setDarkStatusBar(this)
        onCreateInit(savedInstanceState)
    }
}
