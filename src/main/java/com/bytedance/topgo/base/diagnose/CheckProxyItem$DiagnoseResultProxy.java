/*
 * Details of the proxy check (DiagnoseNetCheck kind 1): the system proxy in use, if any, and
 * whether another app's VPN is up. The class keeps the name the check imports it by.
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ProxyDetector;
import unnamed.SdkUtils;

public final class CheckProxyItem$DiagnoseResultProxy implements Serializable, IItemResult {
    private boolean otherVpnOpen;
    /** host:port of the system proxy when the check ran, or null. */
    private final String proxy = ProxyDetector.currentProxy();

    public boolean getOtherVpnOpen() {
        return otherVpnOpen;
    }

    public void setOtherVpnOpen(boolean otherVpnOpen) {
        this.otherVpnOpen = otherVpnOpen;
    }

    public String getProxy() {
        return proxy;
    }

    @Override
    public String toString() {
        return "DiagnoseResultProxy{proxy=" + proxy + ", otherVpnOpen=" + otherVpnOpen + '}';
    }

    @Override
    public JSONObject collectionInfo(Context context, DiagnoseItemResult result, JSONArray itemArray) {
        JSONObject item = null;
        try {
            item = IItemResult.entry(itemArray, "proxy");
            item.put("success", result.getResult() == DiagnoseResultType.ITEM_SUCCESS);
            JSONObject info = new JSONObject();
            info.put("proxy", proxy == null ? "" : proxy);
            info.put("other_vpn_open", otherVpnOpen);
            item.put("info", info);
        } catch (Exception e) {
            SdkUtils.logError("DiagnoseResultProxy", "failed to new jsonobject", e);
        }
        return item;
    }
}
