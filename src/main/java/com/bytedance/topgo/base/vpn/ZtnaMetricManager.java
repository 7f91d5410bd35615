/*
 * Turns one ZtnaStartResult into a single "ztna_connection_status" event sent through
 * StateMarkers. reportConnectionStatus fills one JSON object with status, error and node fields
 * and another with per-phase durations. Failures are classified by normalizeErrorCode, which
 * checks known rc values first and falls back to normalizeByStage, while normalizeErrorPhase
 * renames the raw stage for the report. The singleton holds no state between calls.
 */
package com.bytedance.topgo.base.vpn;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.ZtnaStartResult;

import org.json.JSONException;
import org.json.JSONObject;

import com.bytedance.topgo.utils.NetworkUtils;
import kotlin.jvm.internal.Intrinsics;
import unnamed.SdkUtils;
import unnamed.StateMarkers;

public final class ZtnaMetricManager {
    private static final String TAG = "ZtnaMetricManager";

    public static final ZtnaMetricManager INSTANCE = new ZtnaMetricManager();

    private ZtnaMetricManager() {}

    /**
     * 上报 VPN 连接状态事件
     *
     * @param result ZTNA 连接结果
     */
    public final void reportConnectionStatus(ZtnaStartResult result) {
        try {
            // Status is 0 on success and 1 on failure, stored as the string "0" or "1".
            int status = result.isSuccess() ? 0 : 1;
            ZtnaErrorCode ztnaErrorCode = result.isSuccess() ? ZtnaErrorCode.NONE : normalizeErrorCode(result);
            // A success reports NONE and an empty error_phase, so the stage is never read.
            String errorPhase = result.isSuccess() ? "" : normalizeErrorPhase(result.getStage());
            JSONObject extraStatus = new JSONObject();
            extraStatus.put("status", String.valueOf(status));
            extraStatus.put("error_code", ztnaErrorCode.getCode());
            extraStatus.put("error_phase", errorPhase);
            extraStatus.put("node_id", String.valueOf(result.getNodeId()));
            extraStatus.put("node_ip", result.getNodeIp());
            extraStatus.put("network_type", NetworkUtils.getNetworkTypeName(NetworkUtils.getNetworkType()));
            extraStatus.put("trace_id", result.getTraceId());
            // getDeviceId returns "" rather than failing, so the event is still sent without an
            // id.
            extraStatus.put("device_id", getDeviceId());

            // Phase durations go into a separate object from the descriptive fields, as the third
            // argument to reportEvent.
            JSONObject extraValue = new JSONObject();
            extraValue.put("total_duration", result.getTotalDurationMs());
            extraValue.put("phase_server_list_ms", result.getPhaseServerListMs());
            extraValue.put("phase_traffic_config_ms", result.getPhaseTrafficConfigMs());
            extraValue.put("phase_jwt_ms", result.getPhaseJwtMs());
            extraValue.put("phase_tun_create_ms", result.getPhaseTunCreateMs());
            extraValue.put("phase_tgw_run_ms", result.getPhaseTgwRunMs());

            SdkUtils.logInfo(TAG, " (ztna) reportConnectionStatus traceId=" + result.getTraceId()
                    + ", status=" + status + ", errorCode=" + ztnaErrorCode.getCode()
                    + ", errorPhase=" + errorPhase);

            StateMarkers.reportEvent("ztna_connection_status", extraStatus, extraValue);
        } catch (JSONException e) {
            // rethrowUnchecked throws the original JSONException itself, unwrapped, and never
            // returns; the throw keyword only lets this line end the block.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * 将 RC 错误码映射为统一的 VPN ErrorCode
     */
    private final ZtnaErrorCode normalizeErrorCode(ZtnaStartResult result) {
        // Example: rc 21621002 maps to ZTNA_UPDATE_ROUTE_POLICY_FAILED. An unlisted rc such as 0
        // with stage "jwt" falls through to normalizeByStage and becomes ZTNA_START_FAILED.
        int rc = result.getRc();
        if (rc == 21021009) {
            return ZtnaErrorCode.ZTNA_ENVIRONMENT_NOT_INIT;
        }

        switch (rc) {
            case 21621001:
                return ZtnaErrorCode.ZTNA_NO_SERVER_LIST;
            case 21621002:
                return ZtnaErrorCode.ZTNA_UPDATE_ROUTE_POLICY_FAILED;
            case 21621003:
                return ZtnaErrorCode.ZTNA_NOT_FOUND_ACTIVE_ADAPTER;
            case 21621004:
                return ZtnaErrorCode.ZTNA_START_FAILED;
            default:
                return normalizeByStage(result.getStage());
        }
    }

    /**
     * 通过 stage 推断错误码
     */
    private final ZtnaErrorCode normalizeByStage(String stage) {
        // "network" maps here to ZTNA_ENVIRONMENT_NOT_INIT, although normalizeErrorPhase reports
        // the same stage as "server_list". Unknown stages default to ZTNA_START_FAILED. A null
        // stage makes the String switch throw NullPointerException, which reportConnectionStatus
        // does not catch.
        switch (stage) {
            case PHASE_SERVER_LIST:
                return ZtnaErrorCode.ZTNA_NO_SERVER_LIST;
            case PHASE_TRAFFIC_CONFIG:
                return ZtnaErrorCode.ZTNA_UPDATE_ROUTE_POLICY_FAILED;
            case "tun_establish":
                return ZtnaErrorCode.ZTNA_NOT_FOUND_ACTIVE_ADAPTER;
            case "network":
                return ZtnaErrorCode.ZTNA_ENVIRONMENT_NOT_INIT;
            case PHASE_JWT:
                return ZtnaErrorCode.ZTNA_START_FAILED;
            case PHASE_TGW_RUN:
                return ZtnaErrorCode.ZTNA_START_FAILED;
            default:
                return ZtnaErrorCode.ZTNA_START_FAILED;
        }
    }

    /**
     * Example: "tun_establish" becomes "tun_create", and "network" becomes "server_list". Any
     * other stage is reported unchanged.
     */
    private final String normalizeErrorPhase(String stage) {
        switch (stage) {
            case "network":
            case "server_list":
                return PHASE_SERVER_LIST;
            case "traffic_config":
                return PHASE_TRAFFIC_CONFIG;
            case "jwt":
                return PHASE_JWT;
            case "tun_establish":
                return PHASE_TUN_CREATE;
            case "tgw_run":
                return PHASE_TGW_RUN;
            default:
                return stage;
        }
    }

    /**
     * Any exception while reading the id yields an empty string.
     */
    private final String getDeviceId() {
        try {
            return unnamed.DeviceUtils.getDeviceId(TopGoApplication.instance.getApplicationContext());
        } catch (Exception e) {
            return "";
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * These compile-time constants serve both as switch labels and as reported phase names; the
     * tunnel phase is reported as "tun_create" while the raw stage is "tun_establish".
     */
    private static final String PHASE_SERVER_LIST = "server_list";
    private static final String PHASE_TRAFFIC_CONFIG = "traffic_config";
    private static final String PHASE_TUN_CREATE = "tun_create";
    private static final String PHASE_JWT = "jwt";
    private static final String PHASE_TGW_RUN = "tgw_run";
}
