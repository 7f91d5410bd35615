/*
 * Signs outgoing OkHttp requests with an HMAC-SHA256 "Sign" header. intercept passes each request
 * to doSignIfNeed, which picks a SigningConfigRuler from a stored JSON config or from the built-in
 * local rule. doSign then computes the MAC over the bytes that generateSignBody assembles under
 * that rule's bitmask, using the key from generateSignKey. The HttpSignKV store, the local rule
 * and the key are lazy fields: each is created on first use and then reused for the life of the
 * interceptor, so a key or activation code that changes later is not picked up by the same
 * instance. Multipart and PUT requests are always sent unsigned.
 */
package com.bytedance.topgo.network.interceptor;

import android.util.Base64;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.TenantConfigBean;
import com.bytedance.topgo.bean.protobuf.HttpSignHeaderBean;
import com.bytedance.topgo.network.TopGoHost;
import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import unnamed.ByteFormatUtils;
import kotlin.text.Charsets;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import unnamed.HashUtils;
import unnamed.HttpSignKV;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.SdkUtils;
import unnamed.SignLazyInit;
import kotlin.text.StringsKt;
import unnamed.AppConfig;

import wireguard.Wireguard;

public final class HttpSignInterceptor implements Interceptor {
    /**
     * When true, the extra debug branches run. The no-argument constructor sets it to true through
     * the synthetic constructor.
     */
    private final boolean logSensitiveInputs;
    private final String tag;
    /**
     * Holds the HttpSignKV whose store supplies the "http_sign_config" JSON that doSignIfNeed
     * reads on every request.
     */
    private final Lazy mHttpSignKV$delegate = LazyKt.lazy(HttpSignInterceptor::createHttpSignKV);
    private final Lazy mLocalRule$delegate = LazyKt.lazy(new SignLazyInit(this, 0));
    /**
     * Holds the HMAC key bytes. generateSignKey runs once, at the first signed request, and its
     * result is reused after that.
     */
    private final Lazy mCurrentSignKey$delegate = LazyKt.lazy(new SignLazyInit(this, 1));
    public static final Companion Companion = new Companion(null);
    public static final int GPS_REQUEST_CODE = 1;
    /**
     * These are bit indices that isBitSet tests against a rule's signing-input mask.
     * generateSignBody checks 1 to 5, 7, 8 and 9, in that order, and has no branch for 0 or 6.
     */
    public static final int SIGNING_INPUT_PARAM_UNKNOWN = 0;
    public static final int SIGNING_INPUT_PARAM_METHOD = 1;
    public static final int SIGNING_INPUT_PARAM_URL = 2;
    public static final int SIGNING_INPUT_PARAM_QUERIES = 3;
    public static final int SIGNING_INPUT_PARAM_BODY = 4;
    public static final int SIGNING_INPUT_PARAM_HEADER_COOKIE = 5;
    public static final int SIGNING_INPUT_PARAM_HEADER_DEVICE_TOKEN = 6;
    public static final int SIGNING_INPUT_PARAM_HEADER_CSRF_TOKEN = 7;
    public static final int SIGNING_INPUT_PARAM_HEADER_KNOCK_TOKEN = 8;
    public static final int SIGNING_INPUT_PARAM_HEADER_JWT_TOKEN = 9;
    public static final String TAG = "HttpSignInterceptor";

    /**
     * Calls the synthetic constructor with mask 1, which ignores the false passed here and turns
     * logSensitiveInputs on.
     */
    public HttpSignInterceptor() {
        this(false, 1, null);
    }

    // Accessors used by the lazy delegate initializers.
    public static HttpSignKV createHttpSignKV() {
        return mHttpSignKV_delegate$lambda$0();
    }

    public static byte[] createCurrentSignKey(HttpSignInterceptor interceptor) {
        return mCurrentSignKey_delegate$lambda$2(interceptor);
    }

    public static TenantConfigBean.SigningConfigRuler createLocalRule(HttpSignInterceptor interceptor) {
        return mLocalRule_delegate$lambda$1(interceptor);
    }

    private static final byte[] mCurrentSignKey_delegate$lambda$2(HttpSignInterceptor interceptor) {
        return interceptor.generateSignKey();
    }

    private static final HttpSignKV mHttpSignKV_delegate$lambda$0() {
        return new HttpSignKV();
    }

    private static final TenantConfigBean.SigningConfigRuler mLocalRule_delegate$lambda$1(HttpSignInterceptor interceptor) {
        return interceptor.generateLocalSignRule();
    }

    /**
     * Fallback rule, used when no config is stored or when a request to the online domain has no
     * matching configured rule. The mask 510 is binary 111111110, so bits 1 to 8 are set. Method,
     * path, query, body digest, cookie, csrf-token and knock-token are signed. Bit 9 is clear, so
     * the jwt-token header is left out.
     */
    public final TenantConfigBean.SigningConfigRuler generateLocalSignRule() {
        TenantConfigBean.SigningConfigRuler signingConfigRuler = new TenantConfigBean.SigningConfigRuler();
        signingConfigRuler.setEnableSigning(true);
        signingConfigRuler.setSigningInputParams(510);
        signingConfigRuler.setMaxTimeDesync(120);
        return signingConfigRuler;
    }

    public final HttpSignKV getMHttpSignKV() {
        return (HttpSignKV) this.mHttpSignKV$delegate.getValue();
    }

    public final TenantConfigBean.SigningConfigRuler getMLocalRule() {
        return (TenantConfigBean.SigningConfigRuler) this.mLocalRule$delegate.getValue();
    }

    /**
     * The first call goes through the lazy delegate and triggers generateSignKey, so the first
     * signed request pays for deriving the key.
     */
    public final byte[] getMCurrentSignKey() {
        return (byte[]) this.mCurrentSignKey$delegate.getValue();
    }

    /**
     * Computes HMAC-SHA256 over generateSignBody's output with signKey. It wraps the 32-byte
     * result in an HttpSignHeader protobuf with root key version 1, an empty salt and the rule's
     * mask, then adds it as "Sign: v1;<base64>", encoded with Base64.NO_WRAP (no line breaks).
     * The incoming request is not changed; a rebuilt copy carrying the header is returned.
     */
    private final Request doSign(Request request, TenantConfigBean.SigningConfigRuler signingConfigRuler, byte[] signKey) throws IOException {
        try {
            byte[] signBody = generateSignBody(signingConfigRuler.getSigningInputParams(), request);
            Mac mac = Mac.getInstance("HMACSHA256");
            mac.init(new SecretKeySpec(signKey, ""));
            if (this.logSensitiveInputs) {
                Base64.encodeToString(signBody, Base64.NO_WRAP);
                SdkUtils.bracketTag(this.tag);
            }
            byte[] signature = mac.doFinal(signBody);
            String signHeader = Base64.encodeToString(HttpSignHeaderBean.HttpSignHeader.newBuilder().setRootKeyVersion(1L).setSigningKeySalt(ByteString.copyFrom(new byte[0])).setSigningInputParams(signingConfigRuler.getSigningInputParams()).setSigningResult(ByteString.copyFrom(signature)).build().toByteArray(), Base64.NO_WRAP);
            Request.Builder builder = request.newBuilder();
            // addHeader appends, so a request that already carries a Sign header ends up with two.
            builder.addHeader("Sign", "v1;" + signHeader);
            SdkUtils.bracketTag(this.tag);
            return builder.build();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Decides whether to sign and with which rule. Example: a POST is signed with the configured
     * rule when the stored config is enabled, lists "v1" and has a rule for the request's encoded
     * path. The same POST to a path with no rule is signed with the local rule only if its host
     * equals TopGoHost.getOnlineDomain(); otherwise it goes out unsigned.
     */
    private final Request doSignIfNeed(Request request) throws IOException {
        boolean isPut = Intrinsics.areEqual(request.method(), "PUT");
        RequestBody requestBody = request.body();
        // Multipart bodies and PUT requests skip everything below and are returned as they came.
        if (!(requestBody instanceof MultipartBody) && !isPut) {
            String configJson = getMHttpSignKV().store.getString("http_sign_config", "");
            TenantConfigBean.SigningConfig signingConfig = null;
            // An empty or absent stored string, or JSON that Gson cannot parse, leaves
            // signingConfig null. That case falls through to the local rule rather than to no
            // signing.
            if (configJson != null && configJson.length() != 0) {
                SdkUtils.logInfo("http_sign_config", "getHttpSignConfig str = " + configJson);
                try {
                    TenantConfigBean.SigningConfig parsedConfig = TopGoApplication.getGson().fromJson(configJson, TenantConfigBean.SigningConfig.class);
                    Intrinsics.checkNotNull(parsedConfig);
                    HttpSignKV.saveSigningConfig(parsedConfig);
                    signingConfig = parsedConfig;
                } catch (Throwable e) {
                    SdkUtils.logError("http_sign_config", "getHttpSignConfig error", e);
                }
            }
            SdkUtils.logInfo(this.tag, "doSignIfNeed httpSignConfig = " + signingConfig);
            TenantConfigBean.SigningConfigRuler signingConfigRuler = null;
            if (signingConfig != null) {
                // A config with signing disabled sends the request unsigned, whatever its host.
                if (!signingConfig.getEnable()) {
                    return request;
                }
                String path = request.url().encodedPath();
                ArrayList<String> algorithms = signingConfig.getAlgorithms();
                // getAlgorithms may be null. The configured rule is used only when the list
                // contains getSignerVersion() ("v1") and the rules map has an entry keyed by the
                // exact encoded path, for example "/api/login" without the query.
                if (algorithms != null && algorithms.contains(getSignerVersion()) && signingConfig.getRulesMap().containsKey(path)) {
                    signingConfigRuler = signingConfig.getRulesMap().get(path);
                } else {
                    // When the stored config gives no rule, hosts other than the online domain are
                    // sent unsigned. With no stored config at all, every host gets the local rule.
                    if (!Intrinsics.areEqual(TopGoHost.getOnlineDomain(), request.url().host())) {
                        return request;
                    }
                    signingConfigRuler = getMLocalRule();
                }
            } else {
                signingConfigRuler = getMLocalRule();
            }
            SdkUtils.logInfo(this.tag, "doSignIfNeed signRule = " + signingConfigRuler);
            // The rule is null when the rules map holds a null value for the path, and the request
            // is then sent unsigned.
            if (signingConfigRuler != null) {
                request = doSign(request, signingConfigRuler, getMCurrentSignKey());
            }
        }
        return request;
    }

    public final boolean getLogSensitiveInputs$app_feilianRelease() {
        return this.logSensitiveInputs;
    }

    /**
     * Concatenates the selected inputs in a fixed order with no separators or length prefixes:
     * method, encoded path, encoded query, SHA-256 of the body, Cookie, csrf-token, knock-token,
     * then trimmed jwt-token. Example with mask 510 for POST /a?x=1 with body B and none of the
     * headers: "POST" + "/a" + "x=1" + SHA-256(B), which is 4+2+3+32 = 41 bytes. An absent query
     * or header adds nothing, so absent and empty values give the same bytes.
     */
    private final byte[] generateSignBody(int signingInputParams, Request request) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Values for the debug logs are still evaluated; only the tag is logged.
        boolean signMethod = isBitSet(signingInputParams, SIGNING_INPUT_PARAM_METHOD);
        String tag = this.tag;
        SdkUtils.bracketTag(tag);
        if (signMethod) {
            request.method();
            SdkUtils.bracketTag(tag);
            String method = request.method();
            byte[] methodBytes = method.getBytes(Charsets.UTF_8);
            byteArrayOutputStream.write(methodBytes);
        }
        boolean signUrl = isBitSet(signingInputParams, SIGNING_INPUT_PARAM_URL);
        SdkUtils.bracketTag(tag);
        if (signUrl) {
            request.url().encodedPath();
            SdkUtils.bracketTag(tag);
            String encodedPath = request.url().encodedPath();
            Intrinsics.checkNotNull(encodedPath);
            byte[] pathBytes = encodedPath.getBytes(Charsets.UTF_8);
            byteArrayOutputStream.write(pathBytes);
        }
        boolean signQueries = isBitSet(signingInputParams, SIGNING_INPUT_PARAM_QUERIES);
        SdkUtils.bracketTag(tag);
        if (signQueries) {
            String query = request.url().encodedQuery();
            SdkUtils.bracketTag(tag);
            if (query != null) {
                byte[] queryBytes = query.getBytes(Charsets.UTF_8);
                byteArrayOutputStream.write(queryBytes);
            }
        }
        boolean signBody = isBitSet(signingInputParams, SIGNING_INPUT_PARAM_BODY);
        SdkUtils.bracketTag(tag);
        if (signBody) {
            // GET and other bodiless requests have a null body here and add nothing, even when bit
            // 4 is set.
            RequestBody requestBody = request.body();
            Objects.toString(requestBody);
            if (requestBody != null) {
                requestBody.contentLength();
            }
            SdkUtils.bracketTag(tag);
            if (requestBody != null) {
                try {
                    Buffer buffer = new Buffer();
                    // The body is written into an in-memory buffer to get its bytes. If writing
                    // throws, the error is logged below and the body is left out, while signing
                    // carries on with the other inputs.
                    requestBody.writeTo(buffer);
                    byte[] bodyBytes = buffer.readByteArray();
                    requestBody.contentLength();
                    SdkUtils.bracketTag(tag);
                    if (this.logSensitiveInputs) {
                        ByteFormatUtils.format(bodyBytes);
                        SdkUtils.bracketTag(tag);
                    }
                    byte[] bodyDigest = null;
                    // An empty body adds nothing, so it signs the same as a request with no body.
                    // This branch only logs an error with the reported contentLength.
                    if (bodyBytes.length == 0) {
                        SdkUtils.logError(tag, "generateSignBody: binaryData is empty but contentLength=" + requestBody.contentLength(), null);
                    } else {
                        if (this.logSensitiveInputs) {
                            request.url().encodedPath();
                            Base64.encodeToString(bodyBytes, Base64.NO_WRAP);
                            SdkUtils.bracketTag(tag);
                        }
                        int hashFlags = HashUtils.flags;
                        try {
                            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                            messageDigest.update(bodyBytes);
                            bodyDigest = messageDigest.digest();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Appends the 32-byte digest rather than the raw body, so the sign input
                        // stays the same size however large the body is.
                        byteArrayOutputStream.write(bodyDigest);
                    }
                } catch (Exception e) {
                    SdkUtils.logError(tag, "generateSignBody: read body failed", e);
                }
            }
        }
        boolean signCookie = isBitSet(signingInputParams, SIGNING_INPUT_PARAM_HEADER_COOKIE);
        SdkUtils.bracketTag(tag);
        if (signCookie) {
            String cookie = request.header("Cookie");
            if (this.logSensitiveInputs) {
                SdkUtils.bracketTag(tag);
            }
            if (cookie != null) {
                if (this.logSensitiveInputs) {
                    SdkUtils.bracketTag(tag);
                }
                byte[] cookieBytes = cookie.getBytes(Charsets.UTF_8);
                byteArrayOutputStream.write(cookieBytes);
            }
        }
        boolean signCsrfToken = isBitSet(signingInputParams, SIGNING_INPUT_PARAM_HEADER_CSRF_TOKEN);
        SdkUtils.bracketTag(tag);
        if (signCsrfToken) {
            String csrfToken = request.header("csrf-token");
            if (this.logSensitiveInputs) {
                SdkUtils.bracketTag(tag);
            }
            if (csrfToken != null) {
                byte[] csrfTokenBytes = csrfToken.getBytes(Charsets.UTF_8);
                byteArrayOutputStream.write(csrfTokenBytes);
            }
        }
        boolean signKnockToken = isBitSet(signingInputParams, SIGNING_INPUT_PARAM_HEADER_KNOCK_TOKEN);
        SdkUtils.bracketTag(tag);
        if (signKnockToken) {
            String knockToken = request.header("knock-token");
            if (this.logSensitiveInputs) {
                SdkUtils.bracketTag(tag);
            }
            if (knockToken != null) {
                byte[] knockTokenBytes = knockToken.getBytes(Charsets.UTF_8);
                byteArrayOutputStream.write(knockTokenBytes);
            }
        }
        boolean signJwtToken = isBitSet(signingInputParams, SIGNING_INPUT_PARAM_HEADER_JWT_TOKEN);
        SdkUtils.bracketTag(tag);
        if (signJwtToken) {
            String jwtToken = request.header("jwt-token");
            if (this.logSensitiveInputs) {
                SdkUtils.bracketTag(tag);
            }
            if (jwtToken != null) {
                // Only the jwt-token value is trimmed of surrounding whitespace before signing;
                // the other header values are used exactly as sent.
                byte[] jwtTokenBytes = StringsKt.trim(jwtToken).toString().getBytes(Charsets.UTF_8);
                byteArrayOutputStream.write(jwtTokenBytes);
            }
        }
        byte[] result = byteArrayOutputStream.toByteArray();
        Intrinsics.checkNotNull(result);
        return result;
    }

    /**
     * Passes the stored "activate_code" preference and the device id to
     * Wireguard.generateHttpSignKey, then Base64-decodes the returned string into the raw HMAC key
     * bytes.
     */
    public final byte[] generateSignKey() {
        String encodedKey = Wireguard.generateHttpSignKey(AppConfig.getString("activate_code"), TopGoApplication.deviceId);
        if (this.logSensitiveInputs) {
            SdkUtils.bracketTag(this.tag);
        }
        if (this.logSensitiveInputs) {
            SdkUtils.bracketTag(this.tag);
        }
        return Base64.decode(encodedKey, Base64.NO_WRAP);
    }

    /**
     * For a configured rule to be chosen in doSignIfNeed, this value must appear in the stored
     * config's algorithms list.
     */
    public final String getSignerVersion() {
        return "v1";
    }

    public final String getTAG() {
        return this.tag;
    }

    /**
     * Runs action and logs the tag only when logSensitiveInputs is on, so the supplied work is
     * skipped otherwise.
     */
    private final void logSensitive(Function0 action) {
        if (this.logSensitiveInputs) {
            action.invoke();
            SdkUtils.bracketTag(this.tag);
        }
    }

    /**
     * Signing happens before proceed, so later interceptors and the network see the signed
     * request.
     */
    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(doSignIfNeed(chain.request()));
    }

    public HttpSignInterceptor(boolean logSensitiveInputs) {
        this.logSensitiveInputs = logSensitiveInputs;
        this.tag = TAG;
    }

    /**
     * Bit 1 of mask means the caller left the argument out, and the default is then true.
     */
    public /* synthetic */ HttpSignInterceptor(boolean logSensitiveInputs, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? true : logSensitiveInputs);
    }

    /**
     * Tests bit index of mask. For example, isBitSet(510, 1) gives 510 & 2 = 2, true, and
     * isBitSet(510, 9) gives 510 & 512 = 0, false. Meaningful for index from 0 to 31.
     */
    public final boolean isBitSet(int mask, int index) {
        return (mask & (1 << index)) != 0;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The declared RuntimeException return type lets callers write throw rethrow(th). Because
        // the cast to T is unchecked, checked exceptions escape without being wrapped.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
