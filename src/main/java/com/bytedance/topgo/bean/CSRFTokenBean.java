/*
 * CSRF token handed out before a scanned web login is confirmed.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CSRFTokenBean implements Serializable {
    @SerializedName("token")
    public String token;
}
