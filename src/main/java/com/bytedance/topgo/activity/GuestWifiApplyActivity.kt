/*
 * Guest Wi-Fi (corplink://guest_wifi): the page without an account of one's own
 * (GuestWifiNoInfoFragment: authorise a visitor, create one's guest account) until the guest
 * application answers with an account; then the account page (GuestWifiInfoFragment: the account,
 * share, applications for visitors and their records). The view model is shared with the pages.
 */
package com.bytedance.topgo.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.fragment.GuestWifiNoInfoFragment
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.volcengine.corplink.R
import unnamed.AppConfig
import unnamed.BaseViewModel
import unnamed.SdkUtils

class GuestWifiApplyActivity : BaseActivity() {
    private val viewModel: GuestWifiViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_wifi_apply)
        setToolbar(getString(R.string.guest_wifi_title), false)
        if (savedInstanceState == null) viewModel.getGuestSetting()
    }

    override fun initViewModel(): BaseViewModel {
        viewModel.wifiSetting.observe(this) { setting ->
            AppConfig.getInstance().putObject(setting, "guest_wifi_setting")
            if (supportFragmentManager.findFragmentById(R.id.guest_wifi_container) == null) {
                show(GuestWifiNoInfoFragment())
            }
        }
        viewModel.mApplyResult.observe(this) { record ->
            if (record != null && supportFragmentManager.findFragmentById(R.id.guest_wifi_container) is GuestWifiNoInfoFragment) {
                // The account page is named, as in a navigation graph.
                try {
                    show(supportFragmentManager.fragmentFactory.instantiate(classLoader, INFO_PAGE))
                } catch (e: Fragment.InstantiationException) {
                    SdkUtils.logError("GuestWifiApplyActivity", "no account page", e)
                }
            }
        }
        return viewModel
    }

    private fun show(page: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.guest_wifi_container, page).commitNow()
    }

    companion object {
        const val INFO_PAGE = "com.bytedance.topgo.fragment.GuestWifiInfoFragment"
    }
}
