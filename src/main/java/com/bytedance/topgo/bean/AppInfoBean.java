/*
 * One application routed through the VPN, as listed in a VPN config: its display name and its
 * Android package name.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppInfoBean implements Serializable {
    @SerializedName("app_name")
    public String appName;
    @SerializedName("package_name")
    public String packageName;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
