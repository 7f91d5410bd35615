/*
 * A group of LabInfoBean items with an id and a name mapped by Gson. The items, showAll and
 * isHeader fields carry no annotation, so Gson maps them by their Java names, and both flags read
 * false when they are absent.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class AppGroupBean {
    @SerializedName("id")
    private int id;
   private List<LabInfoBean> items;
    @SerializedName("name")
   private String name;
   private boolean showAll;
   private boolean isHeader;

   public final int getId() {
      return this.id;
   }

   public final List<LabInfoBean> getItems() {
      return this.items;
   }

   public final String getName() {
      return this.name;
   }

   public final boolean getShowAll() {
      return this.showAll;
   }

   public final boolean isHeader() {
      return this.isHeader;
   }

   public final void setHeader(boolean isHeader) {
      this.isHeader = isHeader;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final void setItems(List<LabInfoBean> items) {
      this.items = items;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final void setShowAll(boolean showAll) {
      this.showAll = showAll;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("AppGroupBean(id=");
      builder.append(this.id);
      builder.append(", name=");
      builder.append(this.name);
      builder.append(", items=");
      builder.append(this.items);
      builder.append(", showAll=");
      builder.append(this.showAll);
      builder.append(", isHeader=");
      builder.append(this.isHeader);
      builder.append(')');
      return builder.toString();
   }
}
