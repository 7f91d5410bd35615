/*
 * Drives the Wireguard target-access monitor across the tunnel's life through one shared instance.
 * onConfigUpdated saves the sampling ratio and interval to AppConfig. They are read back only in
 * onTunnelConnected, which first registers the shared reporter with Wireguard and then sends the
 * config, so a change takes effect at the next connect. updateTunnelDimension and
 * onTunnelDisconnected set and clear the dimension the reporter adds to each event.
 */
package com.bytedance.topgo.base.vpn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.ApmConfigBean;
import com.bytedance.topgo.bean.VpnInfoBean;

import unnamed.AppConfig;
import com.bytedance.topgo.utils.NetworkUtils;
import unnamed.SdkUtils;
import unnamed.StateMarkers;
import unnamed.DeviceUtils;

import wireguard.Wireguard;

/**
 * 目标访问监控辅助类。
 * 管理 Wireguard 目标访问监控的生命周期：
 * - 注入 MetricReporter（仅一次）
 * - 保存并下发配置（采样配比、间隔）到 Wireguard
 * - 更新隧道维度信息供指标上报使用
 */
public final class TargetAccessHelper {
    private static final String TAG = "TargetAccessHelper";
    private static final String KEY_TARGET_ACCESS_RATIO = "target_access_ratio_v2";
    private static final String KEY_TARGET_ACCESS_INTERVAL = "target_access_interval";

    public static final TargetAccessHelper INSTANCE = new TargetAccessHelper();
    private static final TargetAccessMetricReporter metricReporter = new TargetAccessMetricReporter();
    /**
     * Static and shared by all calls, with no locking. It is set only after setMetricReporter
     * returns, so a failed injection is retried on the next connect.
     */
    private static boolean reporterInjected = false;

    private TargetAccessHelper() {}

    /**
     * 配置更新时调用，保存采样配比和间隔。
     */
    public void onConfigUpdated(@Nullable ApmConfigBean.AvailabilityBean config) {
        // A null config leaves the saved ratio and interval unchanged.
        if (config == null) {
            return;
        }
        SdkUtils.logInfo(TAG, "onConfigUpdated ratio=" + config.getTargetAccessRatio()
                + " interval=" + config.getTargetAccessInterval());
        saveConfig(config.getTargetAccessRatio(), config.getTargetAccessInterval());
    }

    /**
     * 隧道建立后调用：注入 MetricReporter + 下发配置。
     */
    public void onTunnelConnected() {
        SdkUtils.logInfo(TAG, "onTunnelConnected");
        ensureReporterInjected();
        applyConfig();
    }

    /**
     * 隧道断开后调用：清除维度信息 + 停止监控。
     */
    public void onTunnelDisconnected() {
        SdkUtils.logInfo(TAG, "onTunnelDisconnected");
        // The dimension is cleared first, so it is gone even if stopping the monitor throws.
        metricReporter.clearTunnelDimension$app_feilianRelease();
        try {
            Wireguard.stopTargetAccessMonitor();
        } catch (Exception e) {
            SdkUtils.logError(TAG, "stopTargetAccessMonitor error: " + e.getMessage(), e);
        }
    }

    /**
     * 更新隧道维度信息，供指标上报使用。
     */
    public void updateTunnelDimension(@NonNull VpnInfoBean bean) {
        // The dimension combines the bean with the code of the current IP parameter source.
        String source = NetworkUtils.toCode(NetworkUtils.current());
        TargetAccessMetricDimension dimension = TargetAccessMetricDimension.Companion.from(bean, source);
        metricReporter.updateTunnelDimension$app_feilianRelease(dimension);
    }

    /**
     * 确保 MetricReporter 只注入一次。
     */
    private void ensureReporterInjected() {
        if (!reporterInjected) {
            try {
                Wireguard.setMetricReporter(metricReporter);
                reporterInjected = true;
                SdkUtils.logInfo(TAG, "setMetricReporter success");
            } catch (Exception e) {
                SdkUtils.logError(TAG, "setMetricReporter error: " + e.getMessage(), e);
            }
        }
    }

    /**
     * 将当前配置下发到 Wireguard。
     */
    private void applyConfig() {
        try {
            // When nothing has been saved, the ratio is 0 and the interval is 60.
            int ratio = AppConfig.getInstance().getInt(0, KEY_TARGET_ACCESS_RATIO);
            int interval = AppConfig.getInstance().getInt(60, KEY_TARGET_ACCESS_INTERVAL);
            String deviceId = DeviceUtils.getDeviceId(TopGoApplication.instance.getApplicationContext());

            SdkUtils.logInfo(TAG, "applyConfig ratio=" + ratio + " interval=" + interval + " deviceId=" + deviceId);

            // The config string is built from the ratio and the device id, while the interval is
            // passed to Wireguard separately.
            String targetAccessConfig = StateMarkers.buildTargetAccessConfig(ratio,
                    DeviceUtils.getDeviceId(TopGoApplication.instance.getApplicationContext()));
            Wireguard.setTargetAccessConfig(targetAccessConfig, interval);
        } catch (Exception e) {
            SdkUtils.logError(TAG, "applyConfig error: " + e.getMessage(), e);
        }
    }

    private void saveConfig(int ratio, int interval) {
        // putInt takes the value first and the key second.
        AppConfig.getInstance().putInt(ratio, KEY_TARGET_ACCESS_RATIO);
        AppConfig.getInstance().putInt(interval, KEY_TARGET_ACCESS_INTERVAL);
    }
}
