/*
 * Copies the stored "vpn-token" value into a "jwt-token" request header, after building it into a
 * cookie and putting that cookie into AppConfig.
 */
package com.bytedance.topgo.network.interceptor;

import com.tencent.mmkv.MMKV;

import java.io.IOException;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.AppConfig;
import unnamed.CookieHelper;

public final class JwtTokenHeaderInterceptor implements Interceptor {
    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        Cookie cookie = null;
        // Any exception while reading or building the cookie is swallowed, and the request then
        // goes out without the header instead of failing.
        try {
            AppConfig appConfig = AppConfig.getInstance();
            cookie = CookieHelper.createCookie("vpn-token", ((MMKV) AppConfig.getCookieKv()).decodeString("vpn-token"));
            if (cookie != null) {
                appConfig.saveCookie("vpn-token", cookie, false);
            }
        } catch (Exception unused) {
            cookie = null;
        }
        if (cookie != null) {
            requestBuilder.addHeader("jwt-token", cookie.value());
        }
        Response response = chain.proceed(requestBuilder.build());
        return response;
    }
}
