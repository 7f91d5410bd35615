/*
 * The server's view of this user's VPN access: whether it is disabled, when it expires (seconds;
 * negative or missing is not a usable answer) and the message to show.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VpnConnStatusBean implements Serializable {
    @SerializedName("disabled")
    public Boolean disabled;
    @SerializedName("expired_at")
    public Long expiredAt;
    @SerializedName("message")
    public String message;
}
