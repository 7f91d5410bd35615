/*
 * Consumer whose kind routes each value to one of four static VPN operator handlers, together with
 * the operator it was built with.
 */
package unnamed;

import com.bytedance.topgo.base.vpn.VpnOperatorImplKt;
import com.bytedance.topgo.bean.VpnLocationBean;

import java.util.List;

public final class VpnOperatorCallback implements ValueCallback {
    public final int kind;
    public final VpnOperatorImplKt operator;

    public VpnOperatorCallback(VpnOperatorImplKt operator, int kind) {
        this.kind = kind;
        this.operator = operator;
    }

    @Override
    public final void onResult(Object obj) {
        switch (kind) {
            // Kinds 0 and 2 expect a single location bean; kind 1 and all other kinds expect a
            // List. A value of the wrong type fails the cast.
            case 0:
                VpnOperatorImplKt.applyPingResult(operator, (VpnLocationBean) obj);
                return;
            case 1:
                VpnOperatorImplKt.dispatchVpnLocations(operator, (List) obj);
                return;
            case 2:
                VpnOperatorImplKt.applyNodeDetection(operator, (VpnLocationBean) obj);
                return;
            default:
                VpnOperatorImplKt.refreshLocationResult(operator, (List) obj);
                return;
        }
    }
}
