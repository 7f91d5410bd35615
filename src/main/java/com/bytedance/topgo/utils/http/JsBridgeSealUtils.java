/*
 * Handles a JS-bridge close-page request by marking the request data with the callback's finish
 * action and returning it through that callback.
 */
package com.bytedance.topgo.utils.http;

import android.webkit.WebView;

import org.json.JSONObject;

import unnamed.SdkUtils;
import androidx.annotation.Keep;

@Keep
public class JsBridgeSealUtils {
    private static String logTag = JsBridgeSealUtils.class.getSimpleName();

    @Keep
    public static void close_page(WebView _webView, JSONObject data, JsBridgeCallback callback, String nativeStr){
        SdkUtils.logInfo(logTag, "[+] finish ");
        try {
            // If put fails, the error is only logged and callback.apply still runs with the data
            // unchanged.
            data.put(callback.ACTION,callback.FINISH);
        }catch (Exception e){
            SdkUtils.logError(logTag, "[-] failed to finish",e);
        }
        callback.apply(nativeStr,data);
    }
}
