/*
 * Opens the app list screen and seeds its view model from the launching intent: after styling the
 * status bar and setting the layout, it stores an ApplicationListBean found under the "app_list"
 * extra in recommendAppList.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.viewmodel.HomeAppsViewModel
import com.volcengine.corplink.R
import unnamed.StatusBarHelper
import unnamed.SdkUtils

class AppListActivity : BaseActivity() {

    private val mViewModel: HomeAppsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.makeStatusBarTransparent(this)
        StatusBarHelper.setStatusBarAlpha(this, 112)
        StatusBarHelper.setDarkStatusBar(this)
        setContentView(R.layout.activity_applist_home)
        try {
            // A missing extra or a value of another type leaves recommendAppList unchanged, and
            // any failure while reading it is logged instead of crashing the screen.
            val bean = intent.getSerializableExtra("app_list")
            if (bean is ApplicationListBean) {
                mViewModel.recommendAppList.value = bean
            }
        } catch (e: Exception) {
            SdkUtils.logError("AppListActivity", "applist error", e)
        }
    }
}
