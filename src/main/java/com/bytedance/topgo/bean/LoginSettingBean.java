/*
 * The tenant's login settings: which login version its clients use, the administrator named in
 * help texts, and what "forgot password" does (type "reset" runs the in-app reset, "link" opens
 * link or, for LDAP accounts, ldapLink, "tips" shows hint).
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginSettingBean implements Serializable {
    @SerializedName("login_version")
    public String loginVersion;
    @SerializedName("admin")
    public Admin admin;
    @SerializedName("forget_password")
    public ForgetPassword forgetPassword;

    public static class Admin implements Serializable {
        @SerializedName("name")
        public String name;
    }

    public static class ForgetPassword implements Serializable {
        @SerializedName("type")
        public String type;
        @SerializedName("link")
        public String link;
        @SerializedName("ldap_link")
        public String ldapLink;
        @SerializedName("hint")
        public String hint;
    }
}
