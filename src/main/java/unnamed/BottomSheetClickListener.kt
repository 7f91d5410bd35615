/*
 * HomeFragment's click listeners, by kind: 0 the VPN delay row (the metrics entry: the delay
 * chart, VpnChartActivity), 1 scan, 2 the avatar (drawer), 3 the VPN card's mode row (mode sheet),
 * 4-7 the OTP card's sheet (edit mode, export, add by scan, close), 8 the feedback bubble, 9 the
 * guest Wi-Fi tips icon, 10 the guest Wi-Fi apply button.
 */
package unnamed

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.navigation.fragment.findNavController
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.activity.OTPMigrationActivity
import com.bytedance.topgo.activity.ScannerNativeActivity
import com.bytedance.topgo.activity.VpnChartActivity
import com.bytedance.topgo.base.vpn.VpnUtils
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.fragment.HomeFragment
import com.volcengine.corplink.R

class BottomSheetClickListener(val fragment: HomeFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val f = fragment
        val activity = f.activity ?: return
        when (kind) {
            0 -> activity.startActivity(Intent(activity, VpnChartActivity::class.java))
            1 -> activity.startActivity(Intent(activity, ScannerNativeActivity::class.java))
            2 -> (activity as? MainActivity)?.openDrawLayout()
            3 -> showModeSheet()
            4 -> {
                f.unusedHolder?.dismiss()
                f.mBinding.layoutOtp.setEditMode(!f.mBinding.layoutOtp.editMode)
            }
            5 -> {
                f.unusedHolder?.dismiss()
                activity.startActivity(Intent(activity, OTPMigrationActivity::class.java))
            }
            6 -> {
                f.unusedHolder?.dismiss()
                activity.startActivity(Intent(activity, ScannerNativeActivity::class.java).putExtra("from_page", "add_otp"))
            }
            7 -> f.unusedHolder?.dismiss()
            8 -> {
                f.dismissFeedbackPopup()
                DeepLinkRouter.handleDeepLink(activity, "corplink://feedback", null)
            }
            9 -> f.showGuestWifiTips(null, true)
            else -> DeepLinkRouter.handleDeepLink(activity, "corplink://guest_wifi", null)
        }
    }

    private fun openVpnSettings() {
        runCatching { fragment.findNavController().navigate(R.id.action_nav_home_to_nav_vpn_setting) }
            .onFailure { SdkUtils.logError(fragment.logTag, "open vpn setting failed", it) }
    }

    /**
     * The mode sheet: one row per supported mode (full and split switch here, proxy through
     * ClickHandler2) and the node row, which opens the VPN settings page.
     */
    private fun showModeSheet() {
        val f = fragment
        val activity = f.activity ?: return
        val sheet = LayoutInflater.from(activity).inflate(R.layout.layout_vpn_mode_sheet, null, false)
        val binding = VpnCardBinding.bindModeSheet(sheet)
        val supportModes = f.vpnRouter.supportVpnMode
        val protocol = f.resolveVpnProtocol()
        val currentMode = VpnPrefs.getMode()
        val location = VpnUtils.getFitVpnLocation(activity, protocol.vpnMode)
            ?: VpnLocationFactory.create(f.homeViewModel.currentVpnNode)
        f.updateVpnModeOptions(protocol, supportModes, binding)
        f.updateVpnNodeOption(location, binding)
        val dialog = DialogView(activity)
        dialog.setContentView(sheet)
        binding.root.setOnClickListener {
            f.switchVpnSelection(FinalVpnProtocol.FULL, binding, supportModes, location, currentMode)
        }
        binding.vVpnSet.setOnClickListener {
            f.switchVpnSelection(FinalVpnProtocol.SPLIT, binding, supportModes, location, currentMode)
        }
        binding.switchVpn.setOnClickListener(ClickHandler2(1, currentMode, f, binding, supportModes))
        binding.vBgLine.setOnClickListener {
            dialog.dismiss()
            openVpnSettings()
        }
        dialog.show()
    }
}
