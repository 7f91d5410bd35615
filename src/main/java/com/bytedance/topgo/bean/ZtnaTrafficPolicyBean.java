/*
 * Holds one traffic policy from JSON: an integer action, an all-resources flag and two lists of
 * integer ids, one for app resources and one for process policies. There is no logic here; values
 * are stored and returned as given.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

import com.google.gson.annotations.SerializedName;

public final class ZtnaTrafficPolicyBean implements Serializable {
    @SerializedName("app_res_ids")
    private List<Integer> appResIds;

    @SerializedName("action")
    private int action;

    @SerializedName("all_resources")
    private boolean allResources;

    @SerializedName("process_policy_ids")
    private List<Integer> processPolicyIds;

    public ZtnaTrafficPolicyBean() {
        List<Integer> list;
        // Both fields start out pointing at the same read-only empty list. Each setter replaces
        // only its own field, so changing one leaves the other at the empty default.
        list = CollectionsKt.emptyList();
        this.appResIds = list;
        this.processPolicyIds = list;
    }

    public final int getAction() {
        return this.action;
    }

    public final boolean getAllResources() {
        return this.allResources;
    }

    public final List<Integer> getAppResIds() {
        return this.appResIds;
    }

    public final List<Integer> getProcessPolicyIds() {
        return this.processPolicyIds;
    }

    public final void setAction(int action) {
        this.action = action;
    }

    public final void setAllResources(boolean allResources) {
        this.allResources = allResources;
    }

    public final void setAppResIds(List<Integer> appResIds) {
        this.appResIds = appResIds;
    }

    public final void setProcessPolicyIds(List<Integer> processPolicyIds) {
        this.processPolicyIds = processPolicyIds;
    }
}
