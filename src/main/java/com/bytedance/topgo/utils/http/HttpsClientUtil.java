/*
 * OkHttp helpers shared by the network layer, the VPN and the diagnosis code: TLS set-up that
 * trusts the company's self-signed certificate, clients whose sockets bypass the app's own VPN
 * (once the VPN service has handed over its protected socket factories), clients for talking to
 * VPN nodes by IP address, and small synchronous GET/POST helpers.
 */
package com.bytedance.topgo.utils.http;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.topgo.base.vpn.ProtectedSSLSocketFactory;
import com.bytedance.topgo.base.vpn.ProtectedSocketFactory;
import com.bytedance.topgo.network.TopGoHost;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import unnamed.AppConfig;

/**
 * Builds a new OkHttp client on each call rather than sharing one: getHttpsClient and
 * getVpnHttpClient both apply trustCompanyCertificate, which rereads the stored
 * "self_signed_cert", and then, where asked, the protected socket factory. The two protected
 * factories are static volatile state written by initProtectedOkHttpClient and read when a client
 * is built, so clients built before that call keep plain sockets. TrustingSocketFactory carries
 * its trust manager so setSSL can pair a wrapped TLS factory with the matching manager, which
 * OkHttp requires. The request helpers execute calls synchronously on the caller's thread, and
 * callers own the returned Response.
 */
public final class HttpsClientUtil {
    private static final String TAG = "HttpsClientUtil";
    /**
     * Media type for the JSON bodies of requestPostJsonSync.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Used for connect, read and write alike by the one-argument getHttpsClient.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;

    /**
     * volatile so a client built on any thread sees factories the VPN service set on another; both
     * are null until then.
     */
    private static volatile ProtectedSSLSocketFactory protectedSslFactory;
    private static volatile ProtectedSocketFactory protectedSocketFactory;

    private HttpsClientUtil() {
    }

    /** Called by the VPN service: later "protected" clients use these factories. */
    public static void initProtectedOkHttpClient(ProtectedSSLSocketFactory sslSocketFactory, ProtectedSocketFactory socketFactory) {
        // A null passed here makes later clients keep plain sockets, because setSSL skips null
        // factories.
        protectedSslFactory = sslSocketFactory;
        protectedSocketFactory = socketFactory;
    }

    // ---- certificates and TLS ----

    public static Certificate getCertFromString(String pem) {
        List<Certificate> certs = getCertsFromString(pem);
        // Keeps only the first certificate; null when the text is empty or nothing parses.
        return certs == null || certs.isEmpty() ? null : certs.get(0);
    }

    /** Parses every PEM (or DER) certificate in the text; null when nothing parses. */
    public static List<Certificate> getCertsFromString(String pem) {
        // Null or empty text returns null without creating a factory.
        if (TextUtils.isEmpty(pem)) {
            return null;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certs =
                    factory.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
            // Copied into a List for callers; an empty result is reported as null, the same as a
            // parse error.
            return certs.isEmpty() ? null : new ArrayList<>(certs);
        } catch (CertificateException e) {
            Log.e(TAG, "failed to parse certificate", e);
            return null;
        }
    }

    /** A trust manager that trusts chains ending in the given certificate. */
    public static X509TrustManager createCustomTrustManager(Certificate certificate) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty in-memory store, which must happen before entries
            // can be set.
            keyStore.load(null, null);
            // With a null certificate the store is left empty.
            if (certificate != null) {
                keyStore.setCertificateEntry("self_signed", certificate);
            }
            // The manager trusts only what this store holds, not the system roots.
            return trustManagerOf(keyStore);
        } catch (Exception e) {
            throw new IllegalStateException("cannot build trust manager", e);
        }
    }

    public static X509TrustManager systemTrustManager() {
        try {
            // TrustManagerFactory.init with a null store uses the platform's default trusted
            // roots.
            return trustManagerOf(null);
        } catch (Exception e) {
            throw new IllegalStateException("no system trust manager", e);
        }
    }

    private static X509TrustManager trustManagerOf(KeyStore keyStore) throws Exception {
        // Uses the platform's default algorithm, so both custom and system managers come from the
        // same kind of factory.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        // Returns the first X509 manager the factory offers; the loop only skips managers of other
        // types.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    /** A TLS socket factory that checks servers with the given trust manager. */
    public static SSLSocketFactory createSSLSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; null randomness means the
            // default SecureRandom.
            context.init(null, new TrustManager[]{trustManager}, null);
            // Wrapped so setSSL can later read back the trust manager this factory checks with.
            return new TrustingSocketFactory(context.getSocketFactory(), trustManager);
        } catch (Exception e) {
            throw new IllegalStateException("cannot build TLS context", e);
        }
    }

    /**
     * Puts the protected factories on a client builder; the TLS one keeps the trust manager its
     * delegate was built with, or the system one.
     */
    public static void setSSL(OkHttpClient.Builder builder, ProtectedSocketFactory socketFactory, ProtectedSSLSocketFactory sslSocketFactory) {
        if (socketFactory != null) {
            // The plain socket factory is applied even when the TLS factory is null.
            builder.socketFactory(socketFactory);
        }
        if (sslSocketFactory != null) {
            // OkHttp needs the trust manager matching the socket factory, so it is taken from the
            // protected factory's delegate.
            SSLSocketFactory delegate = sslSocketFactory.getDelegate();
            X509TrustManager trustManager = delegate instanceof TrustingSocketFactory
                    ? ((TrustingSocketFactory) delegate).trustManager : systemTrustManager();
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }
    }

    /** Trusts the system roots and, when one is stored, the company's self-signed certificate. */
    private static void trustCompanyCertificate(OkHttpClient.Builder builder) {
        // Read on every client build, so a certificate stored later applies to clients built after
        // it.
        String pem = AppConfig.getString("self_signed_cert");
        if (TextUtils.isEmpty(pem)) {
            // Without a stored certificate the builder keeps OkHttp's default system TLS setup.
            return;
        }
        X509TrustManager company = createCustomTrustManager(getCertFromString(pem));
        X509TrustManager system = systemTrustManager();
        // Server chains pass when either the system roots or the stored certificate accepts them.
        X509TrustManager either = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The system check runs first; only its CertificateException leads to the
                // stored-certificate check, whose own exception is what reaches the caller.
                try {
                    system.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    company.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Advertises only the system issuers, not the stored certificate.
                return system.getAcceptedIssuers();
            }
        };
        // The factory and the manager are built from the same object, as OkHttp's
        // sslSocketFactory(factory, manager) expects.
        builder.sslSocketFactory(createSSLSocketFactory(either), either);
    }

    // ---- clients ----

    public static OkHttpClient getHttpsClient(boolean useProtected) {
        return getHttpsClient(useProtected, DEFAULT_TIMEOUT_SECONDS);
    }

    /**
     * A new client (own pool and dispatcher, so close may shut it down) with the given timeouts
     * in seconds; with useProtected its sockets bypass the app's VPN when the VPN is up.
     */
    public static OkHttpClient getHttpsClient(boolean useProtected, int timeoutSeconds) {
        // A fresh builder per call gives each client its own connection pool and dispatcher, which
        // close(OkHttpClient) can release.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
        trustCompanyCertificate(builder);
        if (useProtected) {
            // Only the plain socket factory is swapped; TLS keeps what trustCompanyCertificate
            // set, layered on top of the protected sockets.
            setSSL(builder, protectedSocketFactory, null);
        }
        return builder.build();
    }

    public static OkHttpClient getVpnHttpClient(int connectSeconds, int readSeconds, int writeSeconds) {
        return getVpnHttpClient(connectSeconds, readSeconds, writeSeconds, null);
    }

    /**
     * A client for a VPN node's API, called by IP address: its sockets bypass the VPN, and the
     * node's certificate is accepted for the VPN domain.
     */
    public static OkHttpClient getVpnHttpClient(int connectSeconds, int readSeconds, int writeSeconds, EventListener.Factory listenerFactory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectSeconds, TimeUnit.SECONDS)
                .readTimeout(readSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeSeconds, TimeUnit.SECONDS)
                .hostnameVerifier(vpnHostnameVerifier());
        trustCompanyCertificate(builder);
        // Unlike getHttpsClient, always applies the protected socket factory when one has been
        // handed over.
        setSSL(builder, protectedSocketFactory, null);
        if (listenerFactory != null) {
            // Lets callers such as timing code observe each call's phases.
            builder.eventListenerFactory(listenerFactory);
        }
        return builder.build();
    }

    /** Like getVpnHttpClient, for urls on the VPN domain, which is resolved to apiIp. */
    public static OkHttpClient getVpnHttpClient(String apiIp, int connectSeconds, int readSeconds, int writeSeconds) {
        String vpnDomain = TopGoHost.getVpnDomain();
        // newBuilder shares the base client's pool and dispatcher; only the DNS lookup differs.
        return getVpnHttpClient(connectSeconds, readSeconds, writeSeconds).newBuilder()
                .dns(hostname -> {
                    // For the VPN domain with a non-empty apiIp the connection goes to apiIp while
                    // TLS still checks the domain name; every other host, or an empty apiIp, goes
                    // through system DNS.
                    if (!TextUtils.isEmpty(apiIp) && hostname.equalsIgnoreCase(vpnDomain)) {
                        // getByName parses an IP literal without a network lookup.
                        return Collections.singletonList(InetAddress.getByName(apiIp));
                    }
                    return Dns.SYSTEM.lookup(hostname);
                })
                .build();
    }

    private static HostnameVerifier vpnHostnameVerifier() {
        HostnameVerifier standard = HttpsURLConnection.getDefaultHostnameVerifier();
        return (hostname, session) -> {
            // The standard check runs against the url's host first, which passes for normal domain
            // urls.
            if (standard.verify(hostname, session)) {
                return true;
            }
            String vpnDomain = TopGoHost.getVpnDomain();
            // Falls back to accepting a certificate valid for the VPN domain, so a url naming a
            // node by IP still verifies; an empty domain keeps the standard result.
            return !TextUtils.isEmpty(vpnDomain) && standard.verify(vpnDomain, session);
        };
    }

    // ---- requests ----

    private static Request buildGet(String url, Map<String, String> headers, Map<String, String> params, boolean connectionClose, NetEventModel model) {
        // HttpUrl.get throws IllegalArgumentException on a malformed url; requestGetSync catches
        // it and returns null, while requestGetSyncWithException lets it through unchecked.
        HttpUrl httpUrl = HttpUrl.get(url);
        if (params != null) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes each key and value before appending.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = urlBuilder.build();
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).get();
        addHeaders(builder, headers, connectionClose);
        if (model != null) {
            // Tagged by class, so an event listener can fetch the model from the call's request.
            builder.tag(NetEventModel.class, model);
        }
        return builder.build();
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers, boolean connectionClose) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header replaces any earlier value of the same name, so a caller's "Connection"
                // entry is overwritten when connectionClose is set.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        if (connectionClose) {
            // Asks the server to close the connection after the response, so it is not reused from
            // the pool.
            builder.header("Connection", "close");
        }
    }

    /** GET; null when the request fails. */
    public static Response requestGetSync(OkHttpClient client, String url, Map<String, String> headers, Map<String, String> params, boolean connectionClose) {
        return requestGetSync(client, url, headers, params, connectionClose, null);
    }

    /** GET whose timings are written into model by a PingEventListenerFactory; null on failure. */
    public static Response requestGetSync(OkHttpClient client, String url, Map<String, String> headers, Map<String, String> params, boolean connectionClose, NetEventModel model) {
        try {
            // The caller must close the returned Response, e.g. with close(Response).
            return client.newCall(buildGet(url, headers, params, connectionClose, model)).execute();
        } catch (Exception e) {
            Log.e(TAG, "GET " + url + " failed", e);
            // Null covers network errors and malformed urls alike; a non-2xx reply is still
            // returned as a Response.
            return null;
        }
    }

    /** GET that lets the failure through. */
    public static Response requestGetSyncWithException(OkHttpClient client, String url, Map<String, String> headers, Map<String, String> params, boolean connectionClose) throws IOException {
        return client.newCall(buildGet(url, headers, params, connectionClose, null)).execute();
    }

    /** POST of a JSON body; failures (TLS, DPoP signing, I/O) are thrown to the caller. */
    public static Response requestPostJsonSync(OkHttpClient client, String url, JSONObject body, Map<String, String> headers, boolean connectionClose, boolean logBody) throws IOException {
        // A null body is sent as the empty JSON object "{}".
        String json = body == null ? "{}" : body.toString();
        if (logBody) {
            // The whole JSON body is logged only when the caller opts in with logBody.
            Log.i(TAG, "POST " + url + " " + json);
        }
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(json, JSON));
        addHeaders(builder, headers, connectionClose);
        // Unlike requestGetSync, an I/O failure is thrown rather than turned into null.
        return client.newCall(builder.build()).execute();
    }

    public static void close(Response response) {
        if (response != null) {
            try {
                // A close that fails is swallowed, so this can be called on any response, even one
                // already closed.
                response.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Releases a client made by this class: its threads and pooled connections. */
    public static void close(OkHttpClient client) {
        if (client != null) {
            // shutdown lets already submitted calls finish but accepts no new ones, so the client
            // cannot run calls afterwards.
            client.dispatcher().executorService().shutdown();
            // evictAll closes the idle pooled connections at once instead of waiting for their
            // keep-alive to run out.
            client.connectionPool().evictAll();
        }
    }

    /** A TLS factory that remembers the trust manager it checks servers with. */
    private static final class TrustingSocketFactory extends SSLSocketFactory {
        /**
         * All socket creation and cipher-suite queries are forwarded here unchanged.
         */
        final SSLSocketFactory delegate;
        /**
         * Read by setSSL to pair this factory with its matching manager.
         */
        final X509TrustManager trustManager;

        TrustingSocketFactory(SSLSocketFactory delegate, X509TrustManager trustManager) {
            this.delegate = delegate;
            this.trustManager = trustManager;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return delegate.createSocket(s, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return delegate.createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return delegate.createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return delegate.createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return delegate.createSocket(address, port, localAddress, localPort);
        }
    }
}
