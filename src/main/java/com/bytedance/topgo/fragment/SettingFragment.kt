/*
 * The drawer's settings page (nav_setting in MainActivity's graph): whether the phone vibrates when
 * the VPN connects or disconnects ("is_vibrate_on", announced with VibrateSettingEvent) and whether
 * the home page shows the VPN card above the OTP card ("is_vpn_first"); signing out (the server ends
 * the session, LogoutViewModel, then the app drops it and opens the sign-in screen).
 */
package com.bytedance.topgo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.viewModels
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.viewmodel.LogoutViewModel
import androidx.navigation.fragment.findNavController
import com.volcengine.corplink.R
import org.greenrobot.eventbus.EventBus
import unnamed.AppSupport
import unnamed.BaseFragment
import unnamed.LayoutTitlebarBinding
import unnamed.VibrateSettingEvent

class SettingFragment : BaseFragment() {
    private val logoutViewModel: LogoutViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_setting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titlebar = LayoutTitlebarBinding.bind(view.findViewById(R.id.layout_titlebar))
        (titlebar.title as TextView).text = getString(R.string.home_drawer_menu_item_setting)
        titlebar.ivBack.setOnClickListener { findNavController().navigateUp() }

        val vibrate = view.findViewById<SwitchCompat>(R.id.switch_vibrate)
        vibrate.isChecked = AppSupport.getSettingBoolean("is_vibrate_on", false)
        vibrate.setOnCheckedChangeListener { _, checked ->
            AppSupport.setSettingBoolean("is_vibrate_on", checked)
            EventBus.getDefault().post(VibrateSettingEvent())
        }
        val vpnFirst = view.findViewById<SwitchCompat>(R.id.switch_vpn_first)
        vpnFirst.isChecked = AppSupport.getSettingBoolean("is_vpn_first", true)
        vpnFirst.setOnCheckedChangeListener { _, checked -> AppSupport.setSettingBoolean("is_vpn_first", checked) }

        // signed out here whatever the server answered (a failed request leaves nothing to keep)
        logoutViewModel.logoutResult.observe(viewLifecycleOwner) {
            hideProgressDialog()
            val activity = activity ?: return@observe
            BaseActivity.startLoginActivityClearTop(activity, null)
            activity.finish()
        }
        view.findViewById<View>(R.id.tv_sign_out).setOnClickListener {
            DialogUtils.showConfirmDialog(context, getString(R.string.setting_sign_out_confirm), null,
                getString(R.string.setting_sign_out), true) { _, _ ->
                showProgressDialog()
                logoutViewModel.logout(false)
            }
        }
    }
}
