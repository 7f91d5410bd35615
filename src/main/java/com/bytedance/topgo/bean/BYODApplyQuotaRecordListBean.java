/*
 * A page of quota records mapped by Gson. The total comes from the JSON and may differ from the
 * size of approvalList, which is null when its key is absent.
 */
package com.bytedance.topgo.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class BYODApplyQuotaRecordListBean {
    @SerializedName("approval_list")
   private List<BYODApplyQuotaRecordBean> approvalList;
    @SerializedName("total")
    private int total;

   public final List<BYODApplyQuotaRecordBean> getApprovalList() {
      return this.approvalList;
   }

   public final int getTotal() {
      return this.total;
   }

   public final void setApprovalList(List<BYODApplyQuotaRecordBean> approvalList) {
      this.approvalList = approvalList;
   }

   public final void setTotal(int total) {
      this.total = total;
   }
}
