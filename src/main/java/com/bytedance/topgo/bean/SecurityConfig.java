/*
 * One device security check the tenant asks for: its key (root, certificate, wifi, password...),
 * the risk level a failure counts as, and whether the check runs.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SecurityConfig implements Serializable {
    @SerializedName("key")
    public String key;
    @SerializedName("level")
    public int level;
    @SerializedName("enable")
    public boolean enable;

    public SecurityConfig(String key, int level, boolean enable) {
        this.key = key;
        this.level = level;
        this.enable = enable;
    }
}
