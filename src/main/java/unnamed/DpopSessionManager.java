/*
 * Builds OkHttp clients whose DPoP interceptors get a whitelist of method and path pairs, a
 * session supplier and a signer, and provides that session and signer. A session is enabled only
 * when the key indexed under the device ID is BOUND with a matching device key ID. The signer
 * repeats those checks, signs the nonce through the shared repository, then re-reads the index to
 * reject a key that changed during signing. A per-host cached master flag can switch sessions off
 * before any key lookup, and skipped sessions are logged at most once a minute.
 */
package unnamed;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.base.dpop.DpopKeyError;
import com.bytedance.topgo.base.dpop.DpopKeyException;
import com.bytedance.topgo.base.dpop.DpopKeyState;
import com.bytedance.topgo.base.dpop.DpopRegistrationException;
import com.bytedance.topgo.base.dpop.DpopRequestError;
import com.bytedance.topgo.base.dpop.DpopRequestException;
import com.bytedance.topgo.base.dpop.DpopSigningSession;
import com.bytedance.topgo.network.TopGoHost;
import com.bytedance.topgo.network.interceptor.DpopInterceptor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Charsets;

/**
 * DPoP 会话管理器，创建签名会话
 * 密钥通过 DpopRepository.findIndexedKey() 按设备 ID 查索引
 */
public final class DpopSessionManager {

    public static final DpopSessionManager INSTANCE = new DpopSessionManager();

    /**
     * Shared repository, created on first use through getKeyStore; every lookup, snapshot read and
     * signature in this class goes through it.
     */
    public static final Lazy keyStoreLazy = LazyKt.lazy(new DefaultSizeLambda(26));

    public static final DpopRepository getKeyStore() {
        return (DpopRepository) keyStoreLazy.getValue();
    }

    /**
     * System.nanoTime of the last skipped-session log; 0 means nothing has been logged yet, which
     * always lets the first call through.
     */
    public static final AtomicLong lastLogNanos = new AtomicLong(0);

    public static final DpopSigningSession createSigningSession(DpopSessionManager dpopSessionManager) {
        String TAG = "DpopHttpClient";
        // Tri-state flag: FALSE stops here without touching the key store, while TRUE or null (no
        // cached value) go on to the key lookup.
        Boolean cachedEnabled = isMasterEnabled();
        if (Intrinsics.areEqual(cachedEnabled, Boolean.FALSE)) {
            logSessionSkipped("master_disabled", cachedEnabled);
            // An empty key ID with the flag false marks a disabled session; every failure path in
            // this method returns this same shape.
            return new DpopSigningSession("", false);
        }
        DpopIndexedKey boundKey = null;
        try {
            DpopRepository repo = getKeyStore();
            String deviceId = DeviceUtils.getDeviceId(TopGoApplication.instance);
            Intrinsics.checkNotNullExpressionValue(deviceId, "deviceId(...)");
            DpopIndexedKey key = repo.findIndexedKey(deviceId);
            if (key != null) {
                DpopKeySnapshot snapshot = getKeyStore().getKeySnapshot(key.ref);
                // Both the state and the device key ID must agree; a key that is indexed but not
                // yet BOUND, or bound under another device key ID, leaves boundKey null.
                if (snapshot.state == DpopKeyState.BOUND && Intrinsics.areEqual(snapshot.deviceKeyId, key.deviceKeyId)) {
                    boundKey = key;
                }
            }
        } catch (Exception e) {
            DpopKeyException dpopKeyException = e instanceof DpopKeyException ? (DpopKeyException) e : null;
            DpopKeyError error;
            // Logs the DpopKeyError name when the exception carries one, else the exception's
            // simple class name, e.g. NOT_FOUND or IllegalStateException.
            String name = (dpopKeyException == null || (error = dpopKeyException.getError()) == null) ? e.getClass().getSimpleName() : error.name();
            SdkUtils.logWarn(TAG, "DPoP session disabled: reason=".concat(name));
            return new DpopSigningSession("", false);
        }
        // FALSE already returned above, so cachedEnabled is TRUE or null here, and null leaves the
        // decision to boundKey. The next check also requires boundKey, so a cached TRUE with no
        // bound key still ends as no_bound_key.
        boolean hasBoundKey = cachedEnabled != null ? cachedEnabled.booleanValue() : boundKey != null;
        if (hasBoundKey && boundKey != null) {
            return new DpopSigningSession(boundKey.deviceKeyId, true);
        }
        logSessionSkipped("no_bound_key", cachedEnabled);
        return new DpopSigningSession("", false);
    }

    /**
     * Signs the nonce with the key the session was created for, re-checking everything
     * createSigningSession checked because the key may have changed since. Any failure, a key
     * error or anything thrown by the signing task, is logged by its error name and replaced with
     * DpopRequestException(KEY_UNAVAILABLE).
     */
    public static final byte[] signWithBoundKey(DpopSessionManager dpopSessionManager, DpopSigningSession session, byte[] nonce) {
        try {
            String TAG = "DPoP";
            String name = null;
            try {
                DpopRepository repo = getKeyStore();
                String deviceId = DeviceUtils.getDeviceId(TopGoApplication.instance);
                Intrinsics.checkNotNullExpressionValue(deviceId, "deviceId(...)");
                DpopIndexedKey key = repo.findIndexedKey(deviceId);
                if (key == null) {
                    throw new DpopKeyException(DpopKeyError.NOT_FOUND);
                }
                // The session's key ID must still be the one indexed for this device; a rotated
                // key gives KEY_MISMATCH rather than a signature from the new key.
                if (!Intrinsics.areEqual(key.deviceKeyId, session.getKeyId())) {
                    throw new DpopKeyException(DpopKeyError.KEY_MISMATCH);
                }
                DpopKeySnapshot readyKey = getKeyStore().getKeySnapshot(key.ref);
                if (readyKey.state != DpopKeyState.BOUND || !Intrinsics.areEqual(readyKey.deviceKeyId, session.getKeyId())) {
                    throw new DpopKeyException(DpopKeyError.NOT_BOUND);
                }
                DpopRepository keyStore = getKeyStore();
                // The repository runs the task with the BOUND snapshot and the nonce, and its
                // result is returned as the signature bytes.
                byte[] signature = (byte[]) keyStore.execute(new DpopRepositoryTask(0, keyStore, readyKey, nonce));
                DpopRepository repo2 = getKeyStore();
                String deviceId2 = DeviceUtils.getDeviceId(TopGoApplication.instance);
                Intrinsics.checkNotNullExpressionValue(deviceId2, "deviceId(...)");
                // Reading the index again after signing catches a key replaced while the signature
                // was made, so a signature from a key no longer indexed is never returned.
                if (!Intrinsics.areEqual(repo2.findIndexedKey(deviceId2), key)) {
                    throw new DpopKeyException(DpopKeyError.KEY_MISMATCH);
                }
                return signature;
            } catch (Exception e) {
                // Logging is guarded on its own so a failure while naming or logging the error
                // cannot stop KEY_UNAVAILABLE from being thrown.
                try {
                    if (e instanceof DpopRegistrationException) {
                        name = ((DpopRegistrationException) e).getError().name();
                    } else if (e instanceof DpopKeyException) {
                        name = ((DpopKeyException) e).getError().name();
                    } else if (e instanceof DpopRequestException) {
                        name = ((DpopRequestException) e).getError().name();
                    }
                    String reason = name;
                    if (reason == null) {
                        reason = e.getClass().getSimpleName();
                    }
                    SdkUtils.logWarn(TAG, "signing key failed: reason=" + reason);
                    Intrinsics.checkNotNull(Unit.INSTANCE);
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                throw new DpopRequestException(DpopRequestError.KEY_UNAVAILABLE);
            }
        } catch (Throwable thrown) {
            // Passes KEY_UNAVAILABLE, or any other throwable, to the caller unchanged and
            // undeclared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fails with INVALID_TARGET before any client is built when vpnUrl cannot be parsed. The copy
     * of base gets a hostname verifier built from the VPN domain, only POST /vpn/conn is
     * whitelisted, and the parsed URL goes to the enabled provider.
     */
    public static final OkHttpClient createVpnClient(OkHttpClient base, String vpnUrl) throws DpopRequestException {
        Intrinsics.checkNotNullParameter(base, "original");
        Intrinsics.checkNotNullParameter(vpnUrl, "url");
        HttpUrl parse = HttpUrl.parse(vpnUrl);
        if (parse == null) {
            throw new DpopRequestException(DpopRequestError.INVALID_TARGET);
        }
        String vpnDomain = TopGoHost.getVpnDomain();
        OkHttpClient client = base.newBuilder().hostnameVerifier(new VpnHostnameVerifier(vpnDomain)).build();
        DpopSessionManager dpopSessionManager = INSTANCE;
        Intrinsics.checkNotNull(client);
        return buildDpopClient(client, StatusBarHelper.singletonMapOf(new Pair("/vpn/conn", "POST")), new ProviderLambda(parse, 6), new DpopSessionGetter(dpopSessionManager), new DpopSignFunctionRef(dpopSessionManager));
    }

    public static final OkHttpClient createZtnaClient(OkHttpClient base) {
        Intrinsics.checkNotNullParameter(base, "original");
        DpopSessionManager dpopSessionManager = INSTANCE;
        // Unlike the VPN client, no hostname verifier is added and two endpoints are whitelisted,
        // each with its own method.
        return buildDpopClient(base, MapsKt.mapOf(new Pair("/api/network/v1/ztna/cluster/list", "GET"), new Pair("/api/network/v1/ztna/conn/update", "POST")), new DefaultSizeLambda(25), new DpopSessionGetter(dpopSessionManager), new DpopSignFunctionRef(dpopSessionManager));
    }

    public static void logSessionSkipped(String reason, Boolean enabled) {
        String TAG = "DPoP";
        long now = System.nanoTime();
        long last = lastLogNanos.get();
        // 60000000000 ns is 60 s: after a log at t, a call at t+30 s returns silently and a call
        // at t+61 s logs again.
        if (last != 0 && now - last < 60000000000L) {
            return;
        }
        // When several threads pass the time check together, only the one whose compareAndSet
        // succeeds logs; the others drop their message.
        if (lastLogNanos.compareAndSet(last, now)) {
            // A failure inside logging is caught so it never reaches the caller.
            try {
                SdkUtils.logInfo(TAG, "signing session skipped: reason=" + reason + ", cached_enabled=" + enabled);
                Intrinsics.checkNotNull(Unit.INSTANCE);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
    }

    public static OkHttpClient buildDpopClient(OkHttpClient base, Map whiteList, Function0 enabled, Function0 signingSession, Function2 signer) {
        Intrinsics.checkNotNullParameter(base, "original");
        OkHttpClient.Builder builder = base.newBuilder();
        // With retries, redirects, both authenticators and the cache turned off, OkHttp itself
        // never re-sends a request or answers it from the cache.
        OkHttpClient.Builder timeout = builder.retryOnConnectionFailure(false).followRedirects(false).followSslRedirects(false).cache(null).authenticator(Authenticator.NONE).proxyAuthenticator(Authenticator.NONE);
        Function1 isReplacedInterceptor = new DpopKeyStoreBridge(9);
        List<Interceptor> interceptors = timeout.interceptors();
        Intrinsics.checkNotNullExpressionValue(interceptors, "interceptors(...)");
        // Interceptors inherited from base that the DpopKeyStoreBridge(9) predicate matches are
        // removed from both lists before the new ones are inserted.
        CollectionsKt.removeAll(interceptors, isReplacedInterceptor);
        List<Interceptor> networkInterceptors = timeout.networkInterceptors();
        Intrinsics.checkNotNullExpressionValue(networkInterceptors, "networkInterceptors(...)");
        CollectionsKt.removeAll(networkInterceptors, isReplacedInterceptor);
        List<Interceptor> interceptors2 = timeout.interceptors();
        DpopContextInterceptor dpopInterceptor = new DpopContextInterceptor(whiteList, signingSession, enabled);
        // Index 0 makes DpopContextInterceptor the outermost application interceptor, so it sees each
        // call before any interceptor kept from base.
        interceptors2.add(0, dpopInterceptor);
        List<Interceptor> networkInterceptors2 = timeout.networkInterceptors();
        DpopInterceptor signingInterceptor = new DpopInterceptor(signer);
        // DpopInterceptor, which holds the signer, also goes first among network interceptors,
        // while InterceptorLambda(2) is appended last and so runs after it, nearest the
        // connection.
        networkInterceptors2.add(0, signingInterceptor);
        timeout.addNetworkInterceptor(new InterceptorLambda(2));
        OkHttpClient res = timeout.build();
        Intrinsics.checkNotNullExpressionValue(res, "build(...)");
        return res;
    }

    /**
     * Only the exact strings "true" and "false" count; a missing host, a missing value or any
     * other string gives null, which createSigningSession treats as unknown.
     */
    public static Boolean isMasterEnabled() {
        String key = getMasterCacheKey();
        if (key != null) {
            String value = AppConfig.getString(key, null);
            if (Intrinsics.areEqual(value, "true")) {
                return Boolean.TRUE;
            }
            if (Intrinsics.areEqual(value, "false")) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * The key is per server: the main host's UTF-8 bytes are SHA-256 hashed and base64url encoded
     * after the dpop_master_enabled_ prefix, so each host keeps its own flag. A null or blank host
     * gives null and no flag is read.
     */
    public static String getMasterCacheKey() {
        String serverUrl = TopGoHost.getMainHost();
        if (serverUrl != null && !StringsKt.isBlank(serverUrl)) {
            Lazy lazy = EcKeyUtils.p256Spec;
            byte[] bytes = serverUrl.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            return "dpop_master_enabled_" + EcKeyUtils.sha256Base64Url(bytes);
        }
        return null;
    }

    // Rethrows any throwable without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as it is while
        // the compiler sees no checked type; no return value is ever produced.
        throw (T) thrown;
    }
}
