/*
 * The user's trusted devices with the quotas that bound them: how many devices the user may
 * trust, and how many more may be asked for through an approval.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceTrustedBean implements Serializable {
    @SerializedName("user_max_quota")
    public int userMaxQuota;
    @SerializedName("apply_max_quota")
    public int applyMaxQuota;
    @SerializedName("trusted_device")
    public List<TrustedDeviceBean> trustedDevice;

    @Override
    public String toString() {
        return "DeviceTrustedBean{userMaxQuota=" + userMaxQuota + ", applyMaxQuota=" + applyMaxQuota + ", trustedDevice=" + trustedDevice + '}';
    }

    public static class TrustedDeviceBean implements Serializable {
        @SerializedName("did")
        public String did;
        @SerializedName("device_name")
        public String deviceName;
        /** When the device was trusted, in seconds. */
        @SerializedName("trusted_at")
        public long trustedAt;

        @Override
        public String toString() {
            return "TrustedDeviceBean{did='" + did + "', deviceName='" + deviceName + "', trustedAt=" + trustedAt + '}';
        }
    }
}
