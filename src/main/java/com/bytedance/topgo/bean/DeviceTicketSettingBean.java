/*
 * Device-application policy for this user. enable turns it on; toastType picks how it is shown
 * (1 dialog, 2 global notice with globalHint, 3 dialog that cannot be dismissed). strategyKey
 * names the current policy and lastTicket the policy the user last answered, so a changed key
 * means the user has to be told again. h5Link is the page the notice opens.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceTicketSettingBean implements Serializable {
    @SerializedName("enable")
    public boolean enable;
    @SerializedName("toast_type")
    public int toastType;
    @SerializedName("strategy_key")
    public String strategyKey;
    @SerializedName("last_ticket")
    public LastTicket lastTicket;
    @SerializedName("global_hint")
    public String globalHint;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("h5_link")
    public String h5Link;

    public static class LastTicket implements Serializable {
        @SerializedName("strategy_key")
        public String strategyKey;
    }
}
