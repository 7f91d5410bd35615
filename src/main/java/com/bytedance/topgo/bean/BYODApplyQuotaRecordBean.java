/*
 * Quota-application record mapped by Gson, with an approval time, content, a requested quota and a
 * status; every field is a string except the integer quota.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class BYODApplyQuotaRecordBean {
   @SerializedName("approval_time")
   private String approvalTime;
   @SerializedName("content")
   private String content;
    @SerializedName("quota")
    private int quota;
   @SerializedName("status")
   private String status;

   /**
    * The strings start empty rather than null, and Gson builds objects through this constructor,
    * so missing keys leave empty strings; an explicit JSON null still sets the field to null.
    */
   public BYODApplyQuotaRecordBean() {
      super();
      this.approvalTime = "";
      this.content = "";
      this.status = "";
   }

   public final String getApprovalTime() {
      return this.approvalTime;
   }

   public final String getContent() {
      return this.content;
   }

   public final int getQuota() {
      return this.quota;
   }

   public final String getStatus() {
      return this.status;
   }

   public final void setApprovalTime(String approvalTime) {
      this.approvalTime = approvalTime;
   }

   public final void setContent(String content) {
      this.content = content;
   }

   public final void setQuota(int quota) {
      this.quota = quota;
   }

   public final void setStatus(String status) {
      this.status = status;
   }
}
