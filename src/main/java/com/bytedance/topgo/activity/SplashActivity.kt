package com.bytedance.topgo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.network.TopGoHost
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.volcengine.corplink.R
import unnamed.ApmCommonUtils
import unnamed.DeepLinkRouter
import unnamed.SafeModeHelper
import unnamed.AppConfig

/**
 * The launcher screen. It shows the app's mark and sends the user on to the first screen for the
 * state the app is in: activation while no company server is set, sign-in while nobody is signed
 * in ("lgn"), else the home screen; after a crash, the safe-mode screen. An app link (VIEW) goes
 * to DeepLinkRouter, which opens the screen it names.
 */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (SafeModeHelper.PRIMARY.checkAndResetCrashCount(this)) {
            // crashed since the last start: onStart opens safe mode (ApmCommonUtils.checkSafeMode)
            SafeModeHelper.createSafeModeFlag(this)
            return
        }
        val link = intent?.dataString
        if (Intent.ACTION_VIEW == intent?.action && DeepLinkRouter.isAppScheme(link)) {
            DeepLinkRouter.handleDeepLink(this, link!!, null)
            finish()
        } else if (TextUtils.isEmpty(TopGoHost.getOnlineHost())) {
            startActivity(Intent(this, ActivateActivity::class.java))
            finish()
        } else if (!AppConfig.getBoolean("lgn")) {
            startActivity(signInIntent())
            finish()
        } else {
            startMainActivity(this)
        }
    }

    override fun onStart() {
        super.onStart()
        ApmCommonUtils.checkSafeMode()
    }

    /** The sign-in screen of the company's sign-in version, as DeepLinkRouter.startLoginActivity picks it. */
    private fun signInIntent(): Intent = if ("v1" == AppConfig.getString("login_version")) {
        Intent(this, LoginV2Activity::class.java)
    } else {
        Intent(this, LoginActivity::class.java)
    }

    companion object {
        /** Opens the home screen (MainActivity) in place of [activity]. */
        @JvmStatic
        fun startMainActivity(activity: Activity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }
}
