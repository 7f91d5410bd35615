/*
 * Client SDK switches from the server: whether the system push channel may be used.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SdkConfigBean implements Serializable {
    @SerializedName("system_push_enable")
    public boolean systemPushEnable;
}
