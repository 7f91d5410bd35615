/*
 * Retries a request once when its response body is a JSON object whose "message" contains
 * "10210007". The body text is read from a clone of the fully buffered data, so the source is not
 * consumed and the returned response can still be read. The retry's response is returned as it is,
 * even if it carries the same message.
 */
package com.bytedance.topgo.network.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import okio.Buffer;
import okio.BufferedSource;
import kotlin.text.CharsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SignFailedRetry4VpnInterceptor implements Interceptor {
    /**
     * Example: "  {\"a\":1}" returns true, but "{\"a\":1}\n" returns false because only leading
     * whitespace is skipped. An all-whitespace string becomes "" and returns false.
     */
    private final boolean isLikelyJsonObject(String text) {
        // Skip leading whitespace before checking the braces.
        CharSequence trimmed;
        int length = text.length();
        int index = 0;
        while (true) {
            if (index < length) {
                if (!CharsKt.isWhitespace(text.charAt(index))) {
                    trimmed = text.subSequence(index, text.length());
                    break;
                }
                index++;
            } else {
                trimmed = "";
                break;
            }
        }
        String string = trimmed.toString();
        return StringsKt.startsWith(string, "{", false) && StringsKt.endsWith(string, "}", false);
    }

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        BufferedSource bufferedSource = responseBody != null ? responseBody.source() : null;
        if (bufferedSource != null) {
            // Asks for the whole body to be buffered before cloning, so the text checked is
            // complete.
            bufferedSource.request(Long.MAX_VALUE);
            Buffer bufferClone = bufferedSource.getBuffer().clone();
            String bodyText = bufferClone.readString(Charset.forName("UTF-8"));
            if (isLikelyJsonObject(bodyText)) {
                // Malformed JSON, or a missing message (optString gives ""), is ignored, and the
                // first response is returned.
                try {
                    JSONObject bodyJson = new JSONObject(bodyText);
                    String message = bodyJson.optString("message");
                    Intrinsics.checkNotNull(message);
                    if (StringsKt.contains(message, "10210007", false)) {
                        // Calls proceed a second time with the same request. This interceptor
                        // makes at most one retry.
                        response.close();
                        Response retryResponse = chain.proceed(request);
                        return retryResponse;
                    }
                } catch (JSONException unused) {
                }
            }
        }
        return response;
    }
}
