/*
 * Bundles three lists read from JSON: app details, traffic policies and process policies. The
 * constructor sets each one to an empty read-only list, so the getters return non-null values
 * unless a setter stores null.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

import com.google.gson.annotations.SerializedName;

public final class ZtnaTrafficConfigBean implements Serializable {
    @SerializedName("app_details")
    private List<ZtnaAppDetailBean> appDetails;

    @SerializedName("policies")
    private List<ZtnaTrafficPolicyBean> policies;

    @SerializedName("process_policies")
    private List<ZtnaProcessPolicyBean> processPolicies;

    /**
     * The empty defaults let callers iterate without a null check, but adding to them throws
     * UnsupportedOperationException, so new contents must come in through the setters.
     */
    public ZtnaTrafficConfigBean() {
        this.policies = CollectionsKt.emptyList();
        this.appDetails = CollectionsKt.emptyList();
        this.processPolicies = CollectionsKt.emptyList();
    }

    public final List<ZtnaAppDetailBean> getAppDetails() {
        return this.appDetails;
    }

    public final List<ZtnaTrafficPolicyBean> getPolicies() {
        return this.policies;
    }

    public final List<ZtnaProcessPolicyBean> getProcessPolicies() {
        return this.processPolicies;
    }

    public final void setAppDetails(List<ZtnaAppDetailBean> appDetails) {
        this.appDetails = appDetails;
    }

    public final void setPolicies(List<ZtnaTrafficPolicyBean> policies) {
        this.policies = policies;
    }

    public final void setProcessPolicies(List<ZtnaProcessPolicyBean> processPolicies) {
        this.processPolicies = processPolicies;
    }
}
