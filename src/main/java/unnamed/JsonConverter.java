/*
 * Response headers as JSON (ApmCommonUtils.checkUrlReachable): each header name with its values
 * joined by ", "; the status line (null name) is left out.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public final class JsonConverter {
    private JsonConverter() {
    }

    public static JSONObject mapToJson(Map<String, List<String>> headers) throws JSONException {
        JSONObject json = new JSONObject();
        if (headers == null) {
            return json;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null) {
                json.put(entry.getKey(), entry.getValue() == null ? "" : TextUtils.join(", ", entry.getValue()));
            }
        }
        return json;
    }
}
