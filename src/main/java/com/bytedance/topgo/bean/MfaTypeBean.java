/*
 * The second-factor methods a scene allows: the preferred one and the full list.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MfaTypeBean implements Serializable {
    @SerializedName("type")
    public String type;
    @SerializedName("types")
    public List<String> types;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;

    @Override
    public String toString() {
        return "MfaTypeBean{type='" + type + "', types=" + types + '}';
    }
}
