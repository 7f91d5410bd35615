/*
 * Click listener whose kind selects one of two actions and decides how its four loosely typed
 * fields are cast. Kind 0 passes the dialog, activity, string payload and holder to the
 * about-screen click handler. Any other kind switches the home screen to the proxy protocol for
 * the currently selected node.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.topgo.activity.AboutActivity;
import com.bytedance.topgo.base.vpn.UnifiedVpnRouter;
import com.bytedance.topgo.base.vpn.ztna.FinalVpnProtocol;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.fragment.HomeFragment;

import java.io.Serializable;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ClickHandler2 implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Serializable payload;
    public final Object extra1;
    public final Object extra2;


    public ClickHandler2(int kind, Serializable payload, Object target, Object extra1, Object extra2) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AboutDialogActions.handleClick((AlertDialog) this.extra2, (AboutActivity) this.extra1, (String) this.payload, (ObjectHolder2) this.target);
                return;
            default:
                // In this branch, target must be the home fragment, extra1 the card binding,
                // extra2 a list, and payload a VPN mode or null.
                HomeFragment homeFragment = (HomeFragment) this.target;
                UnifiedVpnRouter unifiedVpnRouter = homeFragment.getVpnRouter();
                FinalVpnProtocol finalVpnProtocol = FinalVpnProtocol.PROXY;
                // The router can refuse the switch; in that case nothing is looked up or changed.
                if (unifiedVpnRouter.rejectDisabledVpnModeSwitch(finalVpnProtocol)) {
                    return;
                }
                VpnLocationBean location = VpnLocationFactory.create(homeFragment.getZtnaNodeViewModel().getSelectedNode().getNodeName());
                VpnInfoBean.VpnMode vpnMode = (VpnInfoBean.VpnMode) this.payload;
                // A null mode falls back to unknow, so switchProtocol always receives a value.
                if (vpnMode == null) {
                    vpnMode = VpnInfoBean.VpnMode.unknow;
                }
                Intrinsics.checkNotNull(vpnMode);
                homeFragment.switchVpnSelection(finalVpnProtocol, (VpnCardBinding) this.extra1, (List) this.extra2, location, vpnMode);
                return;
        }
    }
}
