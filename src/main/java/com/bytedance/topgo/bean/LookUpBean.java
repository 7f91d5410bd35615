/*
 * Answer to an account lookup: the login methods the account must pass, first one first, and
 * whether a second factor follows.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LookUpBean implements Serializable {
    @SerializedName("auth")
    public List<String> auth;
    @SerializedName("mfa")
    public boolean mfa;
}
