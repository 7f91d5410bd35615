/*
 * Serializable holder for two LabInfoBean lists mapped by Gson, applications and navigations;
 * either is null when its key is missing. Java serialization of this holder succeeds only if the
 * listed LabInfoBean objects are serializable too.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class ApplicationListBean implements Serializable {
    @SerializedName("applications")
   private List<LabInfoBean> applications;
    @SerializedName("navigations")
   private List<LabInfoBean> navigations;

   public final List<LabInfoBean> getApplications() {
      return this.applications;
   }

   public final List<LabInfoBean> getNavigations() {
      return this.navigations;
   }

   public final void setApplications(List<LabInfoBean> applications) {
      this.applications = applications;
   }

   public final void setNavigations(List<LabInfoBean> navigations) {
      this.navigations = navigations;
   }
}
