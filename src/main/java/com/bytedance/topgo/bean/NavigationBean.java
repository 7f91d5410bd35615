/*
 * One navigation entry of the stored navigation list: its name and link.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NavigationBean implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("link")
    public String link;
}
