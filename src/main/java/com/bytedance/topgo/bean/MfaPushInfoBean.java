/*
 * A push approval request: another device or the VPN asks this user to confirm a sign-in. It
 * carries the message id the answer refers to, the expiry time in seconds, the scene ("vpn" for a
 * VPN connection), the texts of the screen, where the request came from, and what to open after
 * a confirm or a cancel.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MfaPushInfoBean implements Serializable {
    @SerializedName("message_id")
    public String messageId;
    @SerializedName("expired_at")
    public long expiredAt;
    @SerializedName("scene")
    public String scene;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("source_device_name")
    public String sourceDeviceName;
    @SerializedName("source_ip")
    public String sourceIp;
    @SerializedName("confirm_btn_text")
    public String confirmBtnText;
    @SerializedName("cancel_name")
    public String cancelName;
    @SerializedName("confirm_action")
    public String confirmAction;
    @SerializedName("confirm_action_content")
    public String confirmActionContent;
    @SerializedName("cancel_action")
    public String cancelAction;
    @SerializedName("cancel_action_content")
    public String cancelActionContent;

    public String getMessageId() {
        return messageId;
    }

    public boolean isSceneVpn() {
        return "vpn".equals(scene);
    }
}
