/*
 * The answer channel of a web page's call into the app (JsBridgeSealUtils' page actions): the
 * action taken goes into the data under ACTION (FINISH closes the page), and apply hands the data
 * back to the page with the caller's native token.
 */
package com.bytedance.topgo.utils.http;

import org.json.JSONObject;

public interface JsBridgeCallback {
    String ACTION = "action";
    String FINISH = "finish";

    void apply(String nativeStr, JSONObject data);
}
