/*
 * Answer to sending or checking an MFA code: result is "success" when it went through; email and
 * mobile are the masked addresses the code was sent to.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MfaCodeResultBean implements Serializable {
    @SerializedName("result")
    public String result;
    @SerializedName("email")
    public String email;
    @SerializedName("mobile")
    public String mobile;

    @Override
    public String toString() {
        return "MfaCodeResultBean{result='" + result + "'}";
    }
}
