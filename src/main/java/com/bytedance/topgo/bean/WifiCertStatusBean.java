/*
 * Whether the employee Wi-Fi certificate on this device is still valid: status 0 valid, other
 * values name why it is not.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WifiCertStatusBean implements Serializable {
    @SerializedName("status")
    public int status;
}
