package com.bytedance.topgo.activity

import android.app.Activity
import android.os.Bundle
import com.bytedance.topgo.base.BaseActivity
import com.volcengine.corplink.R

/**
 * The launcher screen. It shows the app's mark and sends the user on to the first screen for the
 * state the app is in.
 */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    companion object {
        @JvmStatic
        fun startMainActivity(activity: Activity) {
            activity.finish()
        }
    }
}
