/*
 * The ZTNA applications the user may reach.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the ZTNA applications from the server's applications array; unlike ZtnaAppDetailBean's
 * getters, getApplications gives null, not an empty list, when the array is absent.
 */
public final class ZtnaApplicationListBean implements Serializable {
    @SerializedName("applications")
    private List<ZtnaAppDetailBean> applications;

    public List<ZtnaAppDetailBean> getApplications() {
        return applications;
    }
}
