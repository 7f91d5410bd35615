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
import kotlin.jvm.functions.Function1;

public final class VpnStateMapper implements Function1 {
    public final int kind;

    public VpnStateMapper(int i) {
        kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            // Kinds 0 to 4 operate on a key-value store instance.
            case 0:
                return VpnConnectionState.clearIn((MMKV) obj);
            case 1:
                return VpnConnectionState.popNoticeFrom((MMKV) obj);
            case 2:
                return VpnConnectionState.resetIn((MMKV) obj);
            case 3:
                return VpnConnectionState.beginQueryIn((MMKV) obj);
            case 4:
                return VpnConnectionState.readFrom((MMKV) obj);
            // Kinds 5, 7 and 9 take a Long, kinds 6 and 10 a String, kind 8 an Integer, kind 11
            // any object and kind 12 a server list.
            case 5:
                return VpnLocationPingManager.isNegativeDelay((Long) obj);
            case 6:
                return VpnMfaAdapter.ignoreMessage((String) obj);
            case 7:
                return VpnMfaViewModel.setRegistrationPromptAt((Long) obj);
            case 8:
                return VpnOperatorImplKt.reportRecoveryError((Integer) obj);
            case 9:
                return ZtnaCommunicate.alwaysTrue((Long) obj);
            case 10:
                return ZtnaConfigFetcher.logInfoMessage((String) obj);
            case 11:
                return ZtnaConfigFetcher.acceptAny(obj);
            case 12:
                Object result = ZtnaConfigFetcher.hasServers((ZtnaServerListBean) obj);
                return result;
            // Kind 13 and any larger or negative value resolve a server address string.
            default:
                return ZtnaServerAddressResolver.Companion.resolve((String) obj);
        }
    }
}
