/*
 * Provides the shared OkHttp template clients and helpers for requests that must not reuse
 * connections.
 */
package com.bytedance.topgo.network;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

import unnamed.RetryInterceptor;

public class OkHttpClientFactory {
    public static OkHttpClient mTemplateClient;
    public static OkHttpClient mTemplateTimout5Client;

    static {
        // Both templates use 5-second read, connect and write timeouts, and BaseRequest derives
        // its clients from mTemplateClient.
        mTemplateClient = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).connectTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS).build();
        mTemplateTimout5Client = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).connectTimeout(5, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS).build();
    }

    /**
     * Resends the chain's request with a Connection: close header. An IOException from proceed is
     * rethrown unchecked through sneakyThrow, so callers need not declare it.
     */
    public static Response proceedWithConnectionClose(Interceptor.Chain chain) {
        try {
            return doProceedWithConnectionClose(chain);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a client whose pool keeps zero idle connections with a one-nanosecond keep-alive,
     * that speaks only HTTP/1.1 and that has OkHttp's own connection retry turned off. All three
     * timeouts use timeoutSeconds seconds, so a timeoutSeconds of 10 gives 10 seconds each.
     */
    public static OkHttpClient createDiagnoseNoReuseClient(int timeoutSeconds) {
        return new OkHttpClient.Builder().connectionPool(new ConnectionPool(0, 1, TimeUnit.NANOSECONDS)).protocols(Collections.singletonList(Protocol.HTTP_1_1)).addInterceptor(new RetryInterceptor(3)).retryOnConnectionFailure(false).readTimeout((long) timeoutSeconds, TimeUnit.SECONDS).connectTimeout((long) timeoutSeconds, TimeUnit.SECONDS).writeTimeout((long) timeoutSeconds, TimeUnit.SECONDS).build();
    }

    private static Response doProceedWithConnectionClose(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Connection", "close").build());
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
