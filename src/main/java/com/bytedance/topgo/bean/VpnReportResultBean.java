/*
 * A VPN node's answer to a connect report: the identities string the next connect sends back.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VpnReportResultBean implements Serializable {
    @SerializedName("identities")
    private String identities;

    public String getIdentities() {
        return identities;
    }
}
