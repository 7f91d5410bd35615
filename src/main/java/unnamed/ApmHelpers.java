/*
 * Helpers of the APM code's exception reports: debug logging, a stack as text, and the app's common
 * parameters (platform, versions, device id) added to a report.
 */
package unnamed;

import com.bytedance.topgo.TopGoApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class ApmHelpers {
    private ApmHelpers() {
    }

    public static void logDebug(String[] parts) {
        SdkUtils.logDebug(ApmLog.TAG, String.join("", parts));
    }

    public static String stackTraceToString(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : stackTrace) {
            sb.append("\tat ").append(element).append('\n');
        }
        return sb.toString();
    }

    public static void addCommonParams(JSONObject json) throws JSONException {
        if (TopGoApplication.appContext == null) {
            return;
        }
        for (Map.Entry<String, String> entry : AppInfoUtils.getCommonParams(TopGoApplication.appContext).entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        json.put("device_id", TopGoApplication.deviceId);
    }
}
