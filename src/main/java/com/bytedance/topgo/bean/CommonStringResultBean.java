/*
 * Plain result of an action request; "success" means the server carried it out.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonStringResultBean implements Serializable {
    @SerializedName("result")
    public String result;

    @Override
    public String toString() {
        return "CommonStringResultBean{result='" + result + "'}";
    }
}
