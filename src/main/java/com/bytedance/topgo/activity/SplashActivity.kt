package com.bytedance.topgo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.network.TopGoHost
import com.volcengine.corplink.R
import unnamed.AppConfig

/**
 * The launcher screen. It shows the app's mark and sends the user on to the first screen for the
 * state the app is in: activation while no company server is set, sign-in while nobody is signed
 * in ("lgn"). (Signed in, the home screen follows once it is in the build.)
 */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (TextUtils.isEmpty(TopGoHost.getOnlineHost())) {
            startActivity(Intent(this, ActivateActivity::class.java))
            finish()
        } else if (!AppConfig.getBoolean("lgn")) {
            startActivity(signInIntent())
            finish()
        }
    }

    /** The sign-in screen of the company's sign-in version, as DeepLinkRouter.startLoginActivity picks it. */
    private fun signInIntent(): Intent {
        val screen = if ("v1" == AppConfig.getString("login_version")) {
            "com.bytedance.topgo.loginv2.activity.LoginV2Activity"
        } else {
            "com.bytedance.topgo.activity.LoginActivity"
        }
        return Intent().setClassName(packageName, screen)
    }

    companion object {
        @JvmStatic
        fun startMainActivity(activity: Activity) {
            activity.finish()
        }
    }
}
