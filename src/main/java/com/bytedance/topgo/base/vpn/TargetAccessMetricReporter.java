/*
 * Receives target-access events from Wireguard as JSON strings, adds common dimensions and reports
 * them through StateMarkers.reportEvent. The tunnel dimension sits in a volatile field that
 * TargetAccessHelper sets and clears, so callbacks on other threads see the latest value without
 * locking.
 */
package com.bytedance.topgo.base.vpn;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import unnamed.SdkUtils;
import unnamed.StateMarkers;

import wireguard.MetricReporter;
import wireguard.Wireguard;

/**
 * MetricReporter 实现：接收 Wireguard 的目标访问指标回调并上报。
 * <p>
 * 隧道维度信息 {@link #tunnelDimension} 由 TargetAccessHelper 通过
 * updateTunnelDimension$app_feilianRelease / clearTunnelDimension$app_feilianRelease 刷新。
 */
public final class TargetAccessMetricReporter implements MetricReporter {
    private static final String TAG = "TargetAccessMetricReporter";
    public static final Companion Companion = new Companion();

    /** 当前隧道连接维度信息 */
    private volatile TargetAccessMetricDimension tunnelDimension;

    @Override
    public void reportTargetAccess(String eventName, String dimensionJSON, String metricJSON) {
        // Malformed JSON or a reporting failure is logged and the event is dropped. A failed VPN
        // net type lookup is ignored and only removes the proto fallback.
        try {
            JSONObject dimObj = new JSONObject(dimensionJSON);
            JSONObject metObj = new JSONObject(metricJSON);
            Integer vpnNetType = null;
            try {
                vpnNetType = (int) Wireguard.getVpnNetType();
            } catch (Exception e) {
                // ignore
            }
            appendCommonDimensions(dimObj, vpnNetType);
            StateMarkers.reportEvent(eventName, dimObj, metObj);
        } catch (Exception e) {
            SdkUtils.logError(TAG, "reportTargetAccess error: " + e.getMessage(), e);
        }
    }

    /**
     * 补充隧道维度信息；缺少 proto 时用 VPN 网络类型补齐。
     * @param dimObj 待上报的维度信息
     * @param vpnNetType VPN 网络类型，获取失败时为 null
     */
    private void appendCommonDimensions(JSONObject dimObj, Integer vpnNetType) {
        try {
            // The local copy means the null check and the use see the same object, even if the
            // field is cleared at the same moment.
            TargetAccessMetricDimension dimension = this.tunnelDimension;
            if (dimension != null) {
                dimension.appendMissingTo(dimObj);
            }
            // The net type is used only when proto is still absent after the dimension is
            // appended, so an existing proto always wins.
            if (!dimObj.has("proto")) {
                if (vpnNetType != null) {
                    dimObj.put("proto", vpnNetType.toString());
                }
            }
        } catch (Exception ignored) {
            // 补充维度失败不影响上报
        }
    }

    /**
     * 更新隧道维度信息（VPN 连接时调用）。
     */
    public void updateTunnelDimension$app_feilianRelease(@NonNull TargetAccessMetricDimension dimension) {
        this.tunnelDimension = dimension;
    }

    /**
     * 清除隧道维度信息（VPN 断开时调用）。
     */
    public void clearTunnelDimension$app_feilianRelease() {
        this.tunnelDimension = null;
    }

    /**
     * Has no members.
     */
    public static final class Companion {
        private Companion() {}
    }
}
