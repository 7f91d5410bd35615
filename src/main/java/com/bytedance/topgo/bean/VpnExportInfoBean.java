/*
 * One VPN export (egress) a node offers; default marks the one used when the user picked none.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VpnExportInfoBean implements Serializable {
    @SerializedName("id")
    public Integer id;
    @SerializedName("name")
    public String name;
    @SerializedName("default")
    public boolean isDefault;

    public boolean getDefault() {
        return isDefault;
    }
}
