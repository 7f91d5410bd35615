/*
 * Wraps the results list of flag results. The list is stored and returned as the same reference
 * and stays null if nothing was set.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class FlagResultListBean {
    @SerializedName("results")
    private List<FlagResultBean> results;

    public final List<FlagResultBean> getResults() {
        return this.results;
    }

    public final void setResults(List<FlagResultBean> results) {
        this.results = results;
    }
}
