/*
 * Whether the home page shows the guest Wi-Fi guide card.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CertAppliedBean implements Serializable {
    @SerializedName("show_guest_wifi_guide")
    public boolean showGuestWifiGuide;
}
