/*
 * Rewrites every outgoing request to carry the app's standard headers. These are Accept-Language
 * from the default locale, the stored csrf-token cookie sent as a header, and a fixed User-Agent.
 * A knock-token read from SpaSharedPrefs is added when one is saved. The prefs wrapper is created
 * on first use and reused after that.
 */
package com.bytedance.topgo.utils.http;

import android.text.TextUtils;

import com.bytedance.topgo.TopGoApplication;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.AppConfig;
import unnamed.SdkUtils;
import unnamed.SpaSharedPrefs;

public class HttpHeaderInterceptor implements Interceptor {
    private static String logTag = HttpHeaderInterceptor.class.getSimpleName();
    private SpaSharedPrefs mSpaKV;

    /**
     * Any default language containing "zh" gives zh-CN and every other language gives en-US. For
     * example, "zh" gives zh-CN and "fr" gives en-US.
     */
    public static String getLanguage() {
        String language;
        if (Locale.getDefault().getLanguage().contains("zh")) {
            language = "zh-CN";
        } else {
            language = "en-US";
        }
        SdkUtils.bracketTag(logTag);
        return language;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String language = getLanguage();
        Cookie cookie = null;
        try {
            // A failed lookup is ignored and simply leaves out the CSRF header. The header is
            // named after the cookie itself.
            cookie = AppConfig.getInstance().getCookie("csrf-token");
        } catch (Exception e) {
        }
        Request.Builder header = request.newBuilder().header("Accept-Language", language);
        if (cookie != null) {
            header.addHeader(cookie.name(), cookie.value());
        }
        // Removing the header first makes sure only the app's User-Agent is sent.
        header.removeHeader("User-Agent").addHeader("User-Agent", TopGoApplication.userAgent);
        if (this.mSpaKV == null) {
            this.mSpaKV = new SpaSharedPrefs();
        }
        String spaAuthCode = this.mSpaKV.kv.getString("key_spa_auth_code", "");
        // The header is added only when a non-empty code is stored; the default is empty.
        if (!TextUtils.isEmpty(spaAuthCode)) {
            header.addHeader("knock-token", spaAuthCode);
        }
        return chain.proceed(header.build());
    }
}
