/*
 * Maps a JSON object to a global on/off switch read from "default" plus named sub-configs, and
 * writes the same shape back.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfig {
    public boolean enabled;
    public HashMap<String, JSONObject> configs;

    public static RemoteConfig parse(JSONObject json) {
        RemoteConfig remoteConfig = new RemoteConfig();
        remoteConfig.configs = new HashMap<>();
        // A missing "default" counts as 1, so the config is enabled unless the key is present with
        // a value other than 1.
        remoteConfig.enabled = json.optInt("default", 1) == 1;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!TextUtils.equals(key, "default")) {
                JSONObject config = json.optJSONObject(key);
                // Only object-valued keys are kept. For {"default":0,"a":{},"b":5}, enabled is
                // false and configs holds only "a".
                if (config != null) {
                    remoteConfig.configs.put(key, config);
                }
            }
        }
        return remoteConfig;
    }

    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // Writes enabled as 1 or 0, so parsing the output restores the same flag and configs.
            // Key order follows HashMap iteration and is not fixed.
            json.put("default", this.enabled ? 1 : 0);
            for (Map.Entry<String, JSONObject> entry : this.configs.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
