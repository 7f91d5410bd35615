/*
 * An interface for registering, unregistering and enabling the Tgw device signer, with int
 * results. NativeTgwDpopApi implements it.
 */
package com.bytedance.topgo.base.vpn.ztna;

import com.corplink.Tgw;

public interface TgwDpopApi {
    int register(Tgw.DeviceSigner deviceSigner);

    int setEnabled(boolean enabled, int offsetSeconds);

    int unregister();
}
