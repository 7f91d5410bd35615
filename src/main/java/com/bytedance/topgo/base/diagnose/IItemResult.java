/*
 * Check-specific details of a diagnosis result. collectionInfo writes them into the details
 * array uploaded with the diagnosis (one entry per check type, reused when already there) and
 * returns that entry.
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface IItemResult {
    JSONObject collectionInfo(Context context, DiagnoseItemResult result, JSONArray itemArray);

    /** The entry of itemArray with this "type", added (success false) when there is none. */
    static JSONObject entry(JSONArray itemArray, String type) throws JSONException {
        for (int i = 0; i < itemArray.length(); i++) {
            JSONObject item = itemArray.optJSONObject(i);
            if (item != null && type.equals(item.optString("type"))) {
                return item;
            }
        }
        JSONObject item = new JSONObject();
        item.put("type", type);
        item.put("success", false);
        itemArray.put(item);
        return item;
    }
}
