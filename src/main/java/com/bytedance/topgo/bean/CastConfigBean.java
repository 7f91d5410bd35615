/*
 * Cast-screen credentials handed out by the server: the access key and access id the cast SDK
 * signs in with.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CastConfigBean implements Serializable {
    @SerializedName("access_key")
    public String accessKey;
    @SerializedName("access_id")
    public String accessId;
}
