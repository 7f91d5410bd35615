/*
 * A page of AppGroupBean entries with a count, mapped by Gson. The count is kept as sent and is
 * never checked against the size of items, which is null when that key is absent.
 */
package com.bytedance.topgo.bean;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class AppGroupListBean {
    @SerializedName("count")
    private int count;
    @SerializedName("items")
   private ArrayList<AppGroupBean> items;

   public final int getCount() {
      return this.count;
   }

   public final ArrayList<AppGroupBean> getItems() {
      return this.items;
   }

   public final void setCount(int count) {
      this.count = count;
   }

   public final void setItems(ArrayList<AppGroupBean> items) {
      this.items = items;
   }
}
