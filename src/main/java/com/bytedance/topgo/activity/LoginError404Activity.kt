/*
 * Shows the page for a failed sign-in and waits until the sign-in settings can be loaded, then
 * hands over to the login screen. After checking the layout, onCreate starts polling the view
 * model every three seconds and applies any cookie carried by the launching link; onNewIntent does
 * the same for later links. Poll and retry results arrive through mLoginSettingData at
 * performLoginSetting, which opens the login page once a non-null setting comes in. onDestroy
 * clears the handler, which stops the polling.
 */
package com.bytedance.topgo.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.LoginSettingBean
import com.bytedance.topgo.viewmodel.LoginViewModel
import com.volcengine.corplink.R
import okhttp3.Cookie
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.DeepLinkRouter
import unnamed.LoginError404Binding
import unnamed.SdkUtils
import unnamed.StatusBarHelper

class LoginError404Activity : BaseActivity() {

    private val TAG = "LoginError404Activity"
    private var mBinding: LoginError404Binding? = null

    private val mViewModel: LoginViewModel by viewModels()

    /**
     * Created on the thread that builds the activity, so the polling runnables run on the main
     * thread; onDestroy removes all of them.
     */
    private val mHandler = Handler()

    /**
     * Builds an OkHttp cookie from the link's query parameters, stores it through AppConfig, then
     * opens the login page and finishes; with no intent or no data URI nothing happens.
     */
    private fun performKnockCookie(intent: Intent?) {
        if (null == intent) {
            return
        }
        val data = intent.data ?: return
        // Cookie attributes are passed as query parameters of the knock page link
        val cookieName = data.getQueryParameter("name")
        val cookieValue = data.getQueryParameter("value")
        val cookieMaxAgeStr = data.getQueryParameter("maxAge")
        // maxAge is in seconds and becomes an absolute expiry in milliseconds: maxAge=60 at
        // now=1,000,000 gives 60,000 + 1,000,000 = 1,060,000. A missing or non-numeric value
        // leaves the cookie without expiresAt.
        var cookieMaxAge = cookieMaxAgeStr?.toLongOrNull()
        if (cookieMaxAge != null) {
            cookieMaxAge = cookieMaxAge * 1000 + System.currentTimeMillis()
        }
        val path = data.getQueryParameter("path")
        val domain = data.getQueryParameter("domain")
        val httpOnlyStr = data.getQueryParameter("httpOnly")

        val builder = Cookie.Builder()
        with (builder) {
            cookieName?.let { name(it) }
            cookieValue?.let { value(it) }
            path?.let { path(it) }
            domain?.let { domain(it) }
            // Only a value equal to "true", in any letter case, sets httpOnly; null or any other
            // text leaves it off.
            if (httpOnlyStr.toBoolean()) {
                httpOnly()
            }
            if (cookieMaxAge != null) {
                expiresAt(cookieMaxAge)
            }
        }
        // build throws when name, value or domain was never set; that error is only logged, and
        // the login page opens anyway.
        try {
            val cookie = builder.build()
            AppConfig.getInstance().saveCookie(cookie.name, cookie, true)
        } catch (e: Exception) {
            SdkUtils.logError(TAG, "sava knock page cookie error", e)
        }
        DeepLinkRouter.startLoginActivity(this@LoginError404Activity)
        finish()
    }

    /**
     * Only logs; the error flag changes nothing on screen.
     */
    private fun performLoginErr404(isError: Boolean?) {
        if (true == isError) {
            SdkUtils.logInfo(TAG, "performLoginErr404 always error")
        }
    }

    /**
     * Closes the loading dialog a retry may have shown; a null bean keeps the page open, so
     * polling carries on.
     */
    private fun performLoginSetting(bean: LoginSettingBean?) {
        hideLoadingDialog()
        if (bean != null) {
            DeepLinkRouter.startLoginActivity(this@LoginError404Activity)
            finish()
        }
    }

    private fun refreshLoginSetting() {
        showLoadingDialog()
        mViewModel.getLoginSetting()
    }

    /**
     * Each call schedules the next, so the poll runs until onDestroy removes the pending callback;
     * retries add extra requests without resetting this timer.
     */
    private fun loopLoadLoginSetting() {
        mViewModel.getLoginSetting()
        // Reload the login setting every three seconds
        mHandler.postDelayed({ loopLoadLoginSetting() }, 3000)
    }

    override fun initViewModel(): BaseViewModel {
        // The casts let null values through, so a null setting reaches performLoginSetting and is
        // ignored there.
        mViewModel.mLoginSettingData.observe(this@LoginError404Activity, {
            performLoginSetting(it as LoginSettingBean?)
        })
        mViewModel.mLoginErr404.observe(this@LoginError404Activity, {
            performLoginErr404(it as Boolean?)
        })
        return mViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.makeStatusBarTransparent(this)
        StatusBarHelper.setStatusBarAlpha(this, 112)
        StatusBarHelper.setDarkStatusBar(this)

        val view = LayoutInflater.from(this).inflate(R.layout.activity_login_error_404, null, false)
        // Every required view must be present in the layout
        var missingId = R.id.btn_retry
        val button = ViewBindings.findChildViewById<Button>(view, R.id.btn_retry)
        if (button != null) {
            missingId = R.id.iv_tips
            if (ViewBindings.findChildViewById<ImageView>(view, R.id.iv_tips) != null) {
                missingId = R.id.toolbar_back_btn
                if (ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.toolbar_back_btn) != null) {
                    missingId = R.id.tv_tips_desc
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_tips_desc) != null) {
                        missingId = R.id.tv_tips_title
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.tv_tips_title) != null) {
                            val layout = view as ConstraintLayout
                            val binding = LoginError404Binding(layout, button)
                            setContentView(layout)

                            mBinding = binding

                            // Retry button reloads the login setting
                            button.setOnClickListener {
                                refreshLoginSetting()
                            }

                            // Polling starts before the cookie is handled, so a link with data
                            // finishes the page right after the first request is sent.
                            loopLoadLoginSetting()

                            performKnockCookie(intent)
                            return
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * A link delivered to an already running instance applies its cookie the same way and also
     * closes the page.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        performKnockCookie(intent)
    }

    companion object {
        /** The retry button (ClickHandler3 13): the sign-in settings are fetched again. */
        @JvmStatic
        fun onRefreshClick(activity: LoginError404Activity, view: android.view.View?) {
            // Same path as the retry button's listener: loading dialog, then a fresh request.
            activity.refreshLoginSetting()
        }
    }
}
