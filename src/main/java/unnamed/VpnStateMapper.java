/*
 * Function object whose kind picks one static operation to apply to its single argument; that
 * operation's result is returned unchanged. The argument is cast to the type the operation
 * expects, so callers must pair each kind with the right input or get a ClassCastException.
 */
package unnamed;

import com.bytedance.topgo.base.vpn.VpnConnectionState;
import com.bytedance.topgo.base.vpn.VpnLocationPingManager;
import com.bytedance.topgo.base.vpn.VpnOperatorImplKt;
import com.bytedance.topgo.base.vpn.mfa.VpnMfaAdapter;
import com.bytedance.topgo.base.vpn.ztna.ZtnaCommunicate;
import com.bytedance.topgo.base.vpn.ztna.ZtnaConfigFetcher;
import com.bytedance.topgo.base.vpn.ztna.ZtnaServerAddressResolver;
import com.bytedance.topgo.bean.ZtnaServerListBean;
import com.bytedance.topgo.viewmodel.VpnMfaViewModel;
import com.tencent.mmkv.MMKV;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class VpnStateMapper implements Function1 {
    public final int kind;

    public VpnStateMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            // Kinds 0 to 4 run a VpnConnectionState operation, which locks its own store.
            case 0:
                VpnConnectionState.INSTANCE.clear(); return Unit.INSTANCE;
            case 1:
                return VpnConnectionState.INSTANCE.getAndPopNotice();
            case 2:
                VpnConnectionState.INSTANCE.reset(); return Unit.INSTANCE;
            case 3:
                return VpnConnectionState.INSTANCE.beginQuery();
            case 4:
                return VpnConnectionState.INSTANCE.read();
            // Kinds 5, 7 and 9 take a Long, kinds 6 and 10 a String, kind 8 an Integer, kind 11
            // any object and kind 12 a server list.
            case 5:
                return (Long) obj < 0L;
            case 6:
                return Unit.INSTANCE;
            case 7:
                AppConfig.putString("dpop_registration_prompt_at", String.valueOf(obj)); return Unit.INSTANCE;
            case 8:
                return VpnOperatorImplKt.reportRecoveryError((Integer) obj);
            case 9:
                return Boolean.TRUE;
            case 10:
                SdkUtils.logInfo("ZtnaConfigFetcher", (String) obj); return Unit.INSTANCE;
            case 11:
                return Boolean.TRUE;
            case 12:
                return ((ZtnaServerListBean) obj).getTotal() > 0;
            // Kind 13 and any larger or negative value resolve a server address string.
            default:
                return ZtnaServerAddressResolver.Companion.resolve((String) obj);
        }
    }
}
