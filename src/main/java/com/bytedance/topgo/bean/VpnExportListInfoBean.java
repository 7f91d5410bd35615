/*
 * The exports a VPN node offers.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VpnExportListInfoBean implements Serializable {
    @SerializedName("exports")
    public List<VpnExportInfoBean> exports;
}
