/*
 * Wraps a list of server entries together with a count from the JSON "total" key; nothing here
 * ties that count to the list size, so the two can differ.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

import com.google.gson.annotations.SerializedName;

public final class ZtnaServerListBean implements Serializable {
    @SerializedName("total")
    private int total;
    @SerializedName("ztna_clusters")
    private List<ZtnaServerItemBean> ztnaServers = CollectionsKt.emptyList();

    public final int getTotal() {
        return this.total;
    }

    public final List<ZtnaServerItemBean> getZtnaServers() {
        return this.ztnaServers;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final void setZtnaServers(List<ZtnaServerItemBean> ztnaServers) {
        this.ztnaServers = ztnaServers;
    }
}
