/*
 * Handles a tap on one of the VPN protocol mode buttons in the settings screen. The action code
 * picks the target protocol: 0 is split, 1 is full, and anything else is proxy. The router is
 * asked first whether switching to that mode must be rejected. Only if it is not does the fragment
 * record the new protocol and refresh the button list to match.
 */
package unnamed;

import android.view.View;

import com.bytedance.topgo.base.vpn.UnifiedVpnRouter;
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol;
import com.bytedance.topgo.fragment.VpnSettingFragment;

import java.util.List;

public final class VpnProtocolClickListener implements View.OnClickListener {
    /**
     * Selects the protocol: 0 for SPLIT, 1 for FULL, and any other value for PROXY.
     */
    public final int action;
    public final VpnSettingFragment fragment;
    /**
     * Buttons handed on to updateModeButtons; this listener never reads them itself.
     */
    public final List modeButtons;
    public final UnifiedVpnRouter router;

    public VpnProtocolClickListener(UnifiedVpnRouter unifiedVpnRouter, VpnSettingFragment vpnSettingFragment, List modeButtons, int action) {
        this.action = action;
        this.router = unifiedVpnRouter;
        this.fragment = vpnSettingFragment;
        this.modeButtons = modeButtons;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                VpnSettingFragment vpnSettingFragment = this.fragment;
                List list = this.modeButtons;
                // When the router rejects the switch, the fragment's current protocol and its
                // buttons are both left as they were.
                if (!this.router.rejectDisabledVpnModeSwitch(FinalVpnProtocol.SPLIT)) {
                    vpnSettingFragment.currentVpnProtocol = FinalVpnProtocol.SPLIT;
                    // The field is assigned first, so the refresh is given the protocol just
                    // stored and the two stay in step.
                    vpnSettingFragment.updateModeButtons(vpnSettingFragment.currentVpnProtocol, list);
                    return;
                }
                return;
            case 1:
                VpnSettingFragment vpnSettingFragment2 = this.fragment;
                List list2 = this.modeButtons;
                if (!this.router.rejectDisabledVpnModeSwitch(FinalVpnProtocol.FULL)) {
                    vpnSettingFragment2.currentVpnProtocol = FinalVpnProtocol.FULL;
                    vpnSettingFragment2.updateModeButtons(vpnSettingFragment2.currentVpnProtocol, list2);
                    return;
                }
                return;
            default:
                VpnSettingFragment vpnSettingFragment3 = this.fragment;
                List list3 = this.modeButtons;
                if (!this.router.rejectDisabledVpnModeSwitch(FinalVpnProtocol.PROXY)) {
                    vpnSettingFragment3.currentVpnProtocol = FinalVpnProtocol.PROXY;
                    vpnSettingFragment3.updateModeButtons(vpnSettingFragment3.currentVpnProtocol, list3);
                    return;
                }
                return;
        }
    }
}
