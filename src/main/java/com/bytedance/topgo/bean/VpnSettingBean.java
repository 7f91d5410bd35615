/*
 * The tenant's client settings, served by /api/setting: the tenant name and server version, the
 * VPN licence state (vpnStatus: -1 when the server does not send it, then vpnEnable decides; 0
 * active; other values not active), the VPN domain and options, whether agreements must be signed
 * again, and the app update on offer.
 */
package com.bytedance.topgo.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VpnSettingBean implements Serializable {
    @SerializedName("tenant_name")
    public String tenantName;
    @SerializedName("server_version")
    public int serverVersion;
    @SerializedName("vpn_status")
    public int vpnStatus = -1;
    @SerializedName("vpn_enable")
    public boolean vpnEnable;
    @SerializedName("vpn_split_only")
    public boolean vpnSplitOnly;
    @SerializedName("vpn_domain")
    public String vpnDomain;
    @SerializedName("vpn_list_refresh_duration")
    public int vpnListRefreshDuration;
    @SerializedName("vpn_udp_test_enabled")
    public boolean vpnUdpTestEnabled;
    @SerializedName("vpn_disable_hotspot")
    public boolean vpnDisableHotspot;
    @SerializedName("vpn_auto_config")
    public VpnAutoConfig vpnAutoConfig;
    @SerializedName("vpn_list_config")
    public VpnListConfig vpnListConfig;
    @SerializedName("vpn_stable_config")
    public VpnStableConfig vpnStableConfig;
    @SerializedName("must_resign")
    public boolean mustResign;
    @SerializedName("update")
    public UpdateInfo update;

    public int getVpnListRefreshDuration() {
        return vpnListRefreshDuration;
    }

    public boolean isUpdate() {
        return update != null && update.isUpdate;
    }

    public boolean isMustUpgrade() {
        return update != null && update.mustUpgrade;
    }

    public boolean isStrong() {
        return update != null && update.strong;
    }

    public String getVersionStr() {
        return update != null ? update.versionStr : null;
    }

    public String getInfo() {
        return update != null ? update.info : null;
    }

    public String getUrl() {
        return update != null ? update.url : null;
    }

    public String getMd5() {
        return update != null ? update.md5 : null;
    }

    /**
     * An app version on offer: whether it is newer than this one, whether the user must take it,
     * whether to press the user once a day (strong), its version text and release notes, and the
     * package url with its MD5.
     */
    public static class UpdateInfo implements Serializable {
        @SerializedName("is_update")
        public boolean isUpdate;
        @SerializedName("must_upgrade")
        public boolean mustUpgrade;
        @SerializedName("strong")
        public boolean strong;
        @SerializedName("version")
        public String versionStr;
        @SerializedName("info")
        public String info;
        @SerializedName("url")
        public String url;
        @SerializedName("md5")
        public String md5;
    }

    /** Automatic node choice: node cache and the "faster node" pop-up with its thresholds. */
    public static class VpnAutoConfig implements Serializable {
        @SerializedName("enable_not_refresh_config_when_connecting")
        public boolean enableNotRefreshConfigWhenConnecting;
        @SerializedName("enable_node_cache")
        public boolean enableNodeCache;
        @SerializedName("enable_pop_up_notifier")
        public boolean enablePopUpNotifier;
        @SerializedName("pop_up_threshold_min_value")
        public int popUpThresholdMinValue;
        @SerializedName("pop_up_threshold_min_percent")
        public int popUpThresholdMinPercent;
        @SerializedName("pop_up_frequency")
        public int popUpFrequency;
    }

    public static class VpnListConfig implements Serializable {
        @SerializedName("order_by")
        public int orderBy;
    }

    /** Connection-quality settings: delay bands, active reports, tips and the metrics entry. */
    public static class VpnStableConfig implements Serializable {
        @SerializedName("vpn_delay_metric_high")
        public int vpnDelayMetricHigh;
        @SerializedName("vpn_delay_metric_low")
        public int vpnDelayMetricLow;
        @SerializedName("active_report_enable")
        public boolean activeReportEnable;
        @SerializedName("vpn_tip_enable")
        public boolean vpnTipEnable;
        @SerializedName("show_vpn_metrics_entry")
        public boolean showVpnMetricsEntry;
    }
}
