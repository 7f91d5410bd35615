/*
 * What APM reports say about this install: the header (platform, app and OS versions, process,
 * device id) and the same values as query parameters.
 */
package unnamed;

import com.bytedance.topgo.TopGoApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class RequestInfo {
    private RequestInfo() {
    }

    public static Map<String, String> buildQueryParams() {
        HashMap<String, String> params = new HashMap<>(AppInfoUtils.getCommonParams(AppContextHolder.context));
        params.put("device_id", String.valueOf(TopGoApplication.deviceId));
        params.put("process_name", String.valueOf(ProcessUtils.getProcessName(AppContextHolder.context)));
        return params;
    }

    public static JSONObject buildHeader() throws JSONException {
        JSONObject header = new JSONObject();
        for (Map.Entry<String, String> entry : buildQueryParams().entrySet()) {
            header.put(entry.getKey(), entry.getValue());
        }
        return header;
    }
}
