/*
 * One crash report: its JSON body.
 */
package unnamed;

import org.json.JSONObject;

public class CrashEvent {
    public JSONObject json;

    public CrashEvent(JSONObject json) {
        this.json = json;
    }
}
