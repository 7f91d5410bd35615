/*
 * Monitoring configuration mapped by Gson and split into two nested beans. ApmPlusBean carries a
 * single enable flag. AvailabilityBean carries a reporting interval, a report cap, VPN connect and
 * disconnect thresholds, sampling ratios and a target-access interval. Either nested bean is null
 * when its JSON key is absent.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

public final class ApmConfigBean {
    @SerializedName("apmplus")
   private ApmPlusBean apmplus;
    @SerializedName("availability")
   private AvailabilityBean availability;

   public final ApmPlusBean getApmplus() {
      return this.apmplus;
   }

   public final AvailabilityBean getAvailability() {
      return this.availability;
   }

   public final void setApmplus(ApmPlusBean apmplus) {
      this.apmplus = apmplus;
   }

   public final void setAvailability(AvailabilityBean availability) {
      this.availability = availability;
   }

   public static final class ApmPlusBean {
       @SerializedName("enable")
       private boolean enable;

      public final boolean getEnable() {
         return this.enable;
      }

      public final void setEnable(boolean enable) {
         this.enable = enable;
      }
   }

   /**
    * Gson creates this class through its implicit no-argument constructor, so the initialised
    * defaults of 60, 15 and 60 survive when their keys are missing; keys present in the JSON
    * overwrite them.
    */
   public static final class AvailabilityBean {
       @SerializedName("enable")
       private boolean enable;
       /**
        * Boxed Integer, so a missing key leaves null rather than 0; callers must handle null
        * before unboxing.
        */
       @SerializedName("interval")
       private Integer interval;
       /**
        * Also boxed, so it is null rather than 0 when max_report is absent.
        */
       @SerializedName("max_report")
       private Integer maxReport;
       @SerializedName("vpn_connect_timeout_threshold")
      private int vpnConnectTimeoutThreshold = 60;
       @SerializedName("vpn_disconnect_timeout_threshold")
      private int vpnDisconnectTimeoutThreshold = 15;
       /**
        * Has no initialiser, so it reads 0 when its key is missing.
        */
       @SerializedName("vpn_detail_metric_ratio")
       private int vpnDetailMetricRatio;
       @SerializedName("target_access_interval")
      private int targetAccessInterval = 60;
       /**
        * Maps the JSON key target_access_ratio_v2, not target_access_ratio, and reads 0 when that
        * key is absent.
        */
       @SerializedName("target_access_ratio_v2")
       private int targetAccessRatio;

      public final boolean getEnable() {
         return this.enable;
      }

      public final Integer getInterval() {
         return this.interval;
      }

      public final Integer getMaxReport() {
         return this.maxReport;
      }

      public final int getTargetAccessInterval() {
         return this.targetAccessInterval;
      }

      public final int getTargetAccessRatio() {
         return this.targetAccessRatio;
      }

      public final int getVpnConnectTimeoutThreshold() {
         return this.vpnConnectTimeoutThreshold;
      }

      public final int getVpnDetailMetricRatio() {
         return this.vpnDetailMetricRatio;
      }

      public final int getVpnDisconnectTimeoutThreshold() {
         return this.vpnDisconnectTimeoutThreshold;
      }

      public final void setEnable(boolean enable) {
         this.enable = enable;
      }

      public final void setInterval(Integer interval) {
         this.interval = interval;
      }

      public final void setMaxReport(Integer maxReport) {
         this.maxReport = maxReport;
      }

      public final void setTargetAccessInterval(int targetAccessInterval) {
         this.targetAccessInterval = targetAccessInterval;
      }

      public final void setTargetAccessRatio(int targetAccessRatio) {
         this.targetAccessRatio = targetAccessRatio;
      }

      public final void setVpnConnectTimeoutThreshold(int vpnConnectTimeoutThreshold) {
         this.vpnConnectTimeoutThreshold = vpnConnectTimeoutThreshold;
      }

      public final void setVpnDetailMetricRatio(int vpnDetailMetricRatio) {
         this.vpnDetailMetricRatio = vpnDetailMetricRatio;
      }

      public final void setVpnDisconnectTimeoutThreshold(int vpnDisconnectTimeoutThreshold) {
         this.vpnDisconnectTimeoutThreshold = vpnDisconnectTimeoutThreshold;
      }
   }
}
