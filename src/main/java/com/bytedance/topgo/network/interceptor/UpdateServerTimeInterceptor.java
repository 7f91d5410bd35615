/*
 * Records the server's clock from each response's "Date" header into GlobalServerTimeStorage as
 * epoch milliseconds.
 */
package com.bytedance.topgo.network.interceptor;

import com.bytedance.topgo.network.GlobalServerTimeStorage;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class UpdateServerTimeInterceptor implements Interceptor {
    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        Date date = response.headers().getDate("date");
        // getDate returns null when the header is missing or cannot be parsed, and the stored time
        // is then left unchanged.
        if (date != null) {
            GlobalServerTimeStorage.INSTANCE.updateServerTime(date.getTime());
        }
        return response;
    }
}
