/*
 * Adapts a signing function, supplied as a constructor argument, to Tgw.DeviceSigner, so Tgw can
 * ask for a signature over an auth input.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.corplink.Tgw;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import unnamed.SdkUtils;

public final class TgwDeviceSigner implements Tgw.DeviceSigner {
    private final Function1 signMessage;

    public TgwDeviceSigner(Function1 signMessage) {
        Intrinsics.checkNotNullParameter(signMessage, "signMessage");
        this.signMessage = signMessage;
    }

    @Override // com.corplink.Tgw.DeviceSigner
    public byte[] sign(byte[] authInput, int keyIndex) {
        Intrinsics.checkNotNullParameter(authInput, "authInput");
        SdkUtils.logInfo("TgwDeviceSigner", " (ztna) [ZTNA] sign authInput=" + authInput.length);
        // The int argument is ignored; the function gets only the input bytes. The log records
        // only the input length. A result of any length other than exactly 64 bytes is rejected
        // with IllegalArgumentException instead of being returned.
        byte[] signature = (byte[]) this.signMessage.invoke(authInput);
        if (signature.length == 64) {
            return signature;
        }
        throw new IllegalArgumentException("Invalid signature length");
    }
}
