/*
 * Adds app-wide common parameters to the query string of every outgoing request, logs the method
 * and final URL, then passes the request down the chain.
 */
package com.bytedance.topgo.network.interceptor;

import com.bytedance.topgo.TopGoApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.AppInfoUtils;
import unnamed.SdkUtils;

public class BaseRequestInterceptor implements Interceptor {
  private static final String TAG = "BaseRequestInterceptor";
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    // add common parameters
    HashMap<String, String> commonParams = AppInfoUtils.getCommonParams(TopGoApplication.appContext.getApplicationContext());
    HttpUrl.Builder urlBuilder = request.url().newBuilder();

    Set<Map.Entry<String, String>> entries = commonParams.entrySet();
    for (Map.Entry<String, String> entry : entries) {
      // Values are added as already encoded, so they are not escaped again. Existing parameters
      // are kept, and a name that is already present gains a second value instead of being
      // replaced; HashMap gives no fixed order.
      urlBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
    }
    // Only the URL is replaced; the method, headers and body are carried over unchanged.
    request = request.newBuilder().url(urlBuilder.build()).build();
    SdkUtils.logInfo(TAG, "[+] request method=" + request.method() +
            ", url=" + request.url());
    return chain.proceed(request);
  }
}
