/*
 * Implements TgwDpopApi as a stateless singleton. Each call is forwarded straight to the matching
 * static Tgw function, and its int result is returned unchanged. register checks that the signer
 * is not null before calling into Tgw.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.corplink.Tgw;

import kotlin.jvm.internal.Intrinsics;

final class NativeTgwDpopApi implements TgwDpopApi {
    public static final NativeTgwDpopApi INSTANCE = new NativeTgwDpopApi();

    private NativeTgwDpopApi() {
    }

    @Override // com.bytedance.topgo.base.vpn.ztna.TgwDpopApi
    public int register(Tgw.DeviceSigner deviceSigner) {
        Intrinsics.checkNotNullParameter(deviceSigner, "signer");
        return Tgw.registerDeviceSigner(deviceSigner);
    }

    @Override // com.bytedance.topgo.base.vpn.ztna.TgwDpopApi
    public int unregister() {
        return Tgw.unregisterDeviceSigner();
    }

    @Override // com.bytedance.topgo.base.vpn.ztna.TgwDpopApi
    public int setEnabled(boolean enabled, int offsetSeconds) {
        return Tgw.setDpopEnabled(enabled, offsetSeconds);
    }
}
