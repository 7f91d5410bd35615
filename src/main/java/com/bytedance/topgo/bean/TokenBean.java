/*
 * Answer to a CAS logout: the token the server hands back.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenBean implements Serializable {
    @SerializedName("token")
    public String token;
}
