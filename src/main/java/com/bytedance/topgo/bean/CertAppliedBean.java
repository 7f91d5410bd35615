/*
 * Whether the home page shows the guest Wi-Fi guide card, and whether the user already applied
 * for the Wi-Fi certificate (the home guest card then starts folded).
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CertAppliedBean implements Serializable {
    @SerializedName("show_guest_wifi_guide")
    public boolean showGuestWifiGuide;
    @SerializedName("has_applied_cert")
    public boolean hasAppliedCert;
}
