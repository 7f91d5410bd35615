/*
 * A widget's connect, run by the VPN service (WgaVpnService.doAction, command 256, on
 * TimeoutScheduler): the mode and location the app would pick, marked as a widget connection
 * (connectionSource 1, so a second factor becomes a notification instead of a dialog). A call that
 * fails tells the widget.
 */
package com.bytedance.topgo.widget;

import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.base.vpn.VpnUtils;
import com.bytedance.topgo.bean.VpnInfoBean;

import unnamed.SdkUtils;

public final class WidgetConnectTask implements Runnable {
    private final AppWidgetHelper helper;

    public WidgetConnectTask(AppWidgetHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        VpnManager manager = helper.vpnManager;
        try {
            VpnInfoBean bean = new VpnInfoBean();
            bean.mode = VpnUtils.getFitVpnMode(helper.context);
            bean.location = VpnUtils.getFitVpnLocation(helper.context, bean.mode);
            bean.connectionSource = 1;
            manager.connectVpn(bean);
        } catch (Exception e) {
            SdkUtils.logError("WidgetConnectTask", "[-] widget connect failed", e);
            helper.onActionFailed();
        }
    }
}
