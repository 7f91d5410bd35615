/*
 * One page of guest Wi-Fi records: a count from the key count and an items list. count is a
 * primitive that defaults to 0, while items stays null when absent, and nothing here keeps count
 * equal to items.size().
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class GuestWifiRecordListBean implements Serializable {
    @SerializedName("count")
    private int count;
    @SerializedName("items")
    private List<GuestWifiRecordBean> items;

    public final int getCount() {
        return this.count;
    }

    public final List<GuestWifiRecordBean> getItems() {
        return this.items;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setItems(List<GuestWifiRecordBean> items) {
        this.items = items;
    }
}
