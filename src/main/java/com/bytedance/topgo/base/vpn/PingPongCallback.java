/*
 * Hears the results of a bare ping round (VpnLocationPingPongExecute): each location once its
 * first node was pinged (testOk and delay set), then null when the round is over.
 */
package com.bytedance.topgo.base.vpn;

import com.bytedance.topgo.bean.VpnLocationBean;

public interface PingPongCallback {
    void onPingPongTestEnd(VpnLocationBean bean);
}
