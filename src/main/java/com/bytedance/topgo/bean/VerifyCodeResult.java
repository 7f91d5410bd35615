/*
 * Answer to a verification-code step of the login: result is "success" when the code was right,
 * or names the channel ("mobile", "email") the code went to, with the masked address; url is the
 * user's OTP url once the login is complete.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyCodeResult implements Serializable {
    @SerializedName("result")
    public String result;
    @SerializedName("url")
    public String url;
    @SerializedName("email")
    public String email;
    @SerializedName("mobile")
    public String mobile;
}
