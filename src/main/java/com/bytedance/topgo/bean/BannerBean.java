/*
 * One home banner entry; a tap opens its link.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerBean implements Serializable {
    @SerializedName("link")
    public String link;
}
