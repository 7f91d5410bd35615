/*
 * The router's answer to a mode/node choice made in HomeFragment's mode sheet. The fragment
 * leaves its switching state either way; on success the sheet shows the chosen node, on failure
 * the previous mode is put back (saved selection, card text, sheet) and a toast says so. The
 * mode and node events (onVpnModeChange, onVpnNodeChange) still follow for changes that reach
 * the VPN.
 */
package unnamed

import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol
import com.bytedance.topgo.base.vpn.ztna.ZtnaSettingManager
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.fragment.HomeFragment
import com.volcengine.corplink.R

class VpnSelectionChangeCallback(
    val fragment: HomeFragment,
    val protocol: FinalVpnProtocol,
    val nodeName: String,
    val previousMode: FinalVpnProtocol,
    val location: VpnLocationBean,
    val dialogBinding: VpnCardBinding,
) : ValueCallback<Boolean> {
    override fun onResult(result: Boolean) {
        val f = fragment
        f.hideProgressDialog()
        f.modeSwitching = false
        if (f.view == null) return
        if (result) {
            f.updateVpnNodeOption(if (location.name == nodeName) location else VpnLocationFactory.create(nodeName), dialogBinding)
        } else {
            ZtnaSettingManager.getInstance().selectedMode = previousMode
            f.homeViewModel.setCurrentVpnMode(previousMode)
            f.updateVpnModeText()
            f.updateVpnModeOptions(previousMode, f.vpnRouter.supportVpnMode, dialogBinding)
            ToastUtils.show(R.string.home_vpn_mode_change_failed)
        }
    }
}
