/*
 * One third-party login the tenant offers (a team messenger, WeChat Work, DingTalk, Azure AD...): its alias
 * (aliasKey when the tenant renamed it), the title and icon of its button, and the login page to
 * open in the web view.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThirdPartyLoginInfoBean implements Serializable {
    @SerializedName("alias")
    public String alias;
    @SerializedName("alias_key")
    public String aliasKey;
    @SerializedName("full_title")
    public String fullTitle;
    @SerializedName("icon")
    public String icon;
    @SerializedName("login_url")
    public String loginUrl;

    public String getFullTitle() {
        return fullTitle;
    }

    public String getIcon() {
        return icon;
    }
}
