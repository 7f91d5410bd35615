/*
 * Answer to a password, code or third-party login. loginResult is "success" when the user is in;
 * otherwise auth lists the second-factor methods still due. url is the user's OTP enrolment url
 * (empty when the tenant gives none), needVerify whether the OTP card asks for verification, and
 * timestamp the server time in seconds that OTP codes are generated against.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoginResult implements Serializable {
    @SerializedName("result")
    public String loginResult;
    @SerializedName("auth")
    public List<String> auth;
    @SerializedName("url")
    public String url;
    @SerializedName("need_verify")
    public boolean needVerify;
    @SerializedName("timestamp")
    public long timestamp;

    @Override
    public String toString() {
        return "LoginResult{loginResult='" + loginResult + "', auth=" + auth + ", needVerify=" + needVerify + ", timestamp=" + timestamp + '}';
    }
}
