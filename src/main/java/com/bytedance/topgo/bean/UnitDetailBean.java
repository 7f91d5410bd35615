/*
 * One organisational unit a user can sign in under; unitUnionId identifies it.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnitDetailBean implements Serializable {
    @SerializedName("unit_union_id")
    public String unitUnionId;
    @SerializedName("name")
    public String name;
}
