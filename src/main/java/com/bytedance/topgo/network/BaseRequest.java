/*
 * Base for network clients. Each subclass supplies its base URLs and may override hooks, and the
 * constructor turns those hooks into one OkHttp client and one Retrofit instance. getCustomClient
 * starts from the shared template client in OkHttpClientFactory and adds only the hooks that
 * return non-null or non-empty values. createService builds API interfaces from the resulting
 * Retrofit, and evictAllConnections acts on the same client's pool.
 */
package com.bytedance.topgo.network;

import com.bytedance.topgo.base.vpn.ProtectedSSLSocketFactory;
import com.bytedance.topgo.base.vpn.ProtectedSocketFactory;
import com.bytedance.topgo.utils.http.HttpsClientUtil;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public abstract class BaseRequest {
    private final OkHttpClient okHttpClient;
    protected Retrofit retrofit;

    /**
     * All hooks are called from this constructor, before a subclass's own field initialisers run,
     * so overrides must not depend on instance fields of the subclass.
     */
    public BaseRequest() {
        this.okHttpClient = getCustomClient();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(this.getBaseUrl())
                .client(this.okHttpClient);

        // Converter and call-adapter factories are added in list order, and Retrofit consults them
        // in that order.
        List<Converter.Factory> converters = getConverterFactory();
        for (Converter.Factory converter : converters) {
            builder.addConverterFactory(converter);
        }

        List<CallAdapter.Factory> callapts = getCallAdapterFactory();
        for (CallAdapter.Factory callapt : callapts) {
            builder.addCallAdapterFactory(callapt);
        }

        this.retrofit = builder.build();
    }

    /**
     * A null environment, which is the state before EnvironmentConfig is assigned, falls through
     * to the online URL, as does any value other than TEST.
     */
    private String getBaseUrl() {
        if (EnvironmentConfig.Environment.ONLINE == EnvironmentConfig.environment) {
            String baseUrl = getOnlineBaseUrl();
            return baseUrl;
        } else if (EnvironmentConfig.Environment.TEST == EnvironmentConfig.environment) {
            String testBaseUrl = getTestBaseUrl();
            return testBaseUrl;
        }
        return getOnlineBaseUrl();
    }

    /**
     * Turns the pin map into a CertificatePinner, or returns null when the map is null or empty.
     * Each entry's value is the hostname pattern and its key is the pin, so one host can carry
     * several pins under different keys.
     */
    private CertificatePinner pinCertificateInternal() {
        HashMap pinCertificate = pinCertificate();
        if (pinCertificate == null || pinCertificate.size() <= 0) {
            return null;
        }
        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        for (Map.Entry entry : (Iterable<Map.Entry>) pinCertificate.entrySet()) {
            builder.add((String) entry.getValue(), (String) entry.getKey());
        }
        return builder.build();
    }

    public <T> T createService(Class<T> cls) {
        return retrofit.create(cls);
    }

    public void evictAllConnections() {
        this.okHttpClient.connectionPool().evictAll();
    }

    public List<CallAdapter.Factory> getCallAdapterFactory() {
        return new ArrayList();
    }

    public List<Converter.Factory> getConverterFactory() {
        return new ArrayList();
    }

    /**
     * Starts from a builder copied from the shared template, so its 5-second timeouts apply and
     * the template's connection pool is shared unless getConnectionPool supplies another one.
     */
    public OkHttpClient getCustomClient() {
        OkHttpClient.Builder builder = OkHttpClientFactory.mTemplateClient.newBuilder();
        ConnectionPool connectionPool = getConnectionPool();
        if (connectionPool != null) {
            builder.connectionPool(connectionPool);
        }
        // Returning false from needProxy forces direct connections; the default true keeps the
        // client's normal proxy selection.
        if (!needProxy()) {
            builder.proxy(Proxy.NO_PROXY);
        }
        // Application interceptors and network interceptors are appended in list order after any
        // the template already holds.
        List<Interceptor> interceptors = getInterceptors();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        List<Interceptor> networkInterceptors = getNetworkInterceptors();
        for (Interceptor interceptor : networkInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }

        if (getDns() != null) {
            builder.dns(getDns());
        }
        if (getEventListenerFactory() != null) {
            builder.eventListenerFactory(getEventListenerFactory());
        }
        if (pinCertificateInternal() != null) {
            builder.certificatePinner(pinCertificateInternal());
        }
        // Socket-factory setup is attempted only when at least one factory is supplied. An
        // exception there is printed and the client is still built.
        try {
            ProtectedSSLSocketFactory sSLSocketFactory = getSSLSocketFactory();
            ProtectedSocketFactory socketFactory = getSocketFactory();
            if (sSLSocketFactory != null || socketFactory != null) {
                HttpsClientUtil.setSSL(builder, socketFactory, sSLSocketFactory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getHostnameVerifier() != null) {
            builder.hostnameVerifier(getHostnameVerifier());
        }

        if (getCookieJar() != null) {
            builder.cookieJar(getCookieJar());
        }
        return builder.build();
    }


    public List<Interceptor> getInterceptors() {
        return new ArrayList();
    }


    public List<Interceptor> getNetworkInterceptors() {
        return new ArrayList();
    }


    public ConnectionPool getConnectionPool() {
        return null;
    }


    public CookieJar getCookieJar() {
        return null;
    }

    
    public Dns getDns() {
        return null;
    }

    
    public abstract String getOnlineBaseUrl();


    public EventListener.Factory getEventListenerFactory() {
        return null;
    }


    public HostnameVerifier getHostnameVerifier() {
        return null;
    }


    public ProtectedSSLSocketFactory getSSLSocketFactory() {
        return null;
    }


    public ProtectedSocketFactory getSocketFactory() {
        return null;
    }


    public abstract String getTestBaseUrl();


    public boolean needProxy() {
        return true;
    }


    /**
     * Keys are pins and values are hostname patterns, which is how pinCertificateInternal reads
     * them.
     */
    public HashMap<String, String> pinCertificate() {
        return null;
    }
}
