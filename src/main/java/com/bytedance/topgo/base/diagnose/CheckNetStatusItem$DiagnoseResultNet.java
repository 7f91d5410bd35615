/*
 * Details of the network-status check (DiagnoseNetCheck kind 0): the connection type (-1 none,
 * 1 Wi-Fi, 2 mobile, 3 other) and its label, the Wi-Fi frequency, the VPN state at the time and
 * the routing table. The class keeps the name the check imports it by.
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import com.bytedance.topgo.bean.VpnInfoBean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.SdkUtils;

/**
 * Filled in through the setters and ipRoute, then written by collectionInfo into the shared array
 * of check results.
 */
public final class CheckNetStatusItem$DiagnoseResultNet implements Serializable, IItemResult {
    public static final int TYPE_MOBILE = 2;

    private int type;
    private String typeName;
    private int wifiFrenquency;
    private VpnInfoBean bean;
    /**
     * Public and set directly, with no setter. toString leaves it out, as it does the VPN info.
     */
    public String ipRoute;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getWifiFrenquency() {
        return wifiFrenquency;
    }

    public void setWifiFrenquency(int wifiFrenquency) {
        this.wifiFrenquency = wifiFrenquency;
    }

    public VpnInfoBean getBean() {
        return bean;
    }

    public void setBean(VpnInfoBean bean) {
        this.bean = bean;
    }

    /** The type recorded for a mobile-data connection. */
    public int getMobileType(Context context) {
        // Returns the constant without reading the context.
        return TYPE_MOBILE;
    }

    @Override
    public String toString() {
        return "DiagnoseResultNet{type=" + type + ", typeName='" + typeName + "', wifiFrenquency=" + wifiFrenquency + '}';
    }

    @Override
    public JSONObject collectionInfo(Context context, DiagnoseItemResult result, JSONArray itemArray) {
        JSONObject item = null;
        try {
            // Success is true only for ITEM_SUCCESS; any other result writes false.
            item = IItemResult.entry(itemArray, "net");
            item.put("success", result.getResult() == DiagnoseResultType.ITEM_SUCCESS);
            JSONObject info = new JSONObject();
            info.put("type", type);
            info.put("type_name", typeName);
            info.put("wifi_frequency", wifiFrenquency);
            // The VPN status is written as its enum name only when the bean, its entity and the
            // status are all present. Otherwise the key is left out.
            if (bean != null && bean.getEntity() != null && bean.getEntity().getStatus() != null) {
                info.put("vpn_status", bean.getEntity().getStatus().name());
            }
            // With org.json, putting a null value removes the key, so a null ipRoute or typeName
            // gives no "ip_route" or "type_name" entry.
            info.put("ip_route", ipRoute);
            item.put("info", info);
        } catch (Exception e) {
            // After the failure is logged, the item is returned as it stood. It is null if the
            // entry could not be got, and otherwise it may lack "info".
            SdkUtils.logError("DiagnoseResultNet", "failed to new jsonobject", e);
        }
        return item;
    }
}
