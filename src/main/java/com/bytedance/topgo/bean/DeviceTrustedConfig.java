/*
 * Trusted-device settings for this user: whether this device still has to be trusted, and the
 * server-supplied texts of the trust screens (home banner, bottom notice, quota-approval label,
 * privacy statement, register and certificate-removal guides), each a DynamicItem with content.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceTrustedConfig implements Serializable {
    @SerializedName("need_trusted")
    public Boolean needTrusted;
    @SerializedName("dynamic_text")
    public DynamicText dynamicText;

    @Override
    public String toString() {
        return "DeviceTrustedConfig{needTrusted=" + needTrusted + '}';
    }

    public static class DynamicText implements Serializable {
        @SerializedName("banner")
        public DynamicItem banner;
        @SerializedName("bottom_notice")
        public DynamicItem bottomNotice;
        @SerializedName("quota_approval")
        public DynamicItem quotaApproval;
        @SerializedName("privacy_statement")
        public DynamicItem privacyStatement;
        @SerializedName("register_guide")
        public DynamicItem registerGuide;
        @SerializedName("rm_cert_guide")
        public DynamicItem rmCertGuide;
    }

    public static class DynamicItem implements Serializable {
        @SerializedName("content")
        public String content;

        @Override
        public String toString() {
            return "DynamicItem{content='" + content + "'}";
        }
    }
}
