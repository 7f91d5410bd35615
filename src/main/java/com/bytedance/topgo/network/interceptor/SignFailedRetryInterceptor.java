/*
 * Sends the request, and if the response has a "Sign-Err" header equal to "1", closes it and sends
 * the same request once more. That second response is returned whatever its headers say.
 */
package com.bytedance.topgo.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import kotlin.jvm.internal.Intrinsics;

public final class SignFailedRetryInterceptor implements Interceptor {
    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!Intrinsics.areEqual(response.header("Sign-Err"), "1")) {
            return response;
        }
        // Closing releases the first response before the second proceed on the same chain.
        response.close();
        Response retryResponse = chain.proceed(request);
        return retryResponse;
    }
}
