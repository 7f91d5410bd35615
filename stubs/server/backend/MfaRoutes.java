/*
 * The second factor and device keys (DPoP) of the back-end stand-in.
 *
 * Second factor per scene: requireMfa(server, scene, types...) makes a scene ("vpn", "ztna",
 * "device_key", ...) ask for one of those factors. /api/mfa/type answers that scene's types (only
 * those the app says it supports); a verified code (/api/mfa/code/verify, checked by Routes: sent
 * codes, or TOTP for "otp") marks the scene verified for the account for ten minutes, and a VPN
 * node connection (/vpn/conn) of an account that has not verified the "vpn" scene is answered
 * 20210002 (second factor required).
 *
 * Device keys: enableDpop(server, notice) turns DPoP on for the company. /api/v1/device/dpop answers
 * the account's key registration (enabled, registered, device_key_status, device_key_id, the
 * public JWK, registration_notice). A verified MFA code whose body carries a device key
 * (device_key_id, device_public_key: a P-256 JWK) registers that key for the account. The
 * DPoP-protected calls (ZTNA cluster list and connection update, VPN node connection) of an account
 * with a registered key must carry a DPoP proof that checks: a compact JWS, typ dpop+jwt, alg ES256,
 * kid = the registered device key id, signature verified with the registered public key, htm and
 * htu of the request, iat within five minutes, jti not seen before. Anything else is answered
 * 10220021 (the app re-keys). revokeKey marks a registered key revoked (device_key_status 2).
 */
package backend;

import static backend.Routes.obj;

import backend.BackendState.Account;
import backend.StandInServer.ApiError;
import backend.StandInServer.Handler;
import backend.StandInServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class MfaRoutes {
    /** Second factor required before a VPN node connection. */
    public static final int MFA_REQUIRED = 20210002;
    /** The device key proof is missing or does not check: the app re-keys. */
    public static final int KEY_PROOF_FAILED = 10220021;
    static final long VERIFIED_FOR_MS = 10 * 60 * 1000L;
    static final List<String> DPOP_PROTECTED = Arrays.asList(
            "GET /api/network/v1/ztna/cluster/list", "POST /api/network/v1/ztna/conn/update", "POST /vpn/conn");

    /** A device key registered for an account. */
    public static final class DeviceKey {
        public final String keyId;
        public final String x;
        public final String y;
        public volatile int status = 1;

        DeviceKey(String keyId, String x, String y) {
            this.keyId = keyId;
            this.x = x;
            this.y = y;
        }
    }

    static final class MfaState {
        final Map<String, List<String>> sceneTypes = new ConcurrentHashMap<>();
        /** "<user>/<scene>" -> when it was verified. */
        final Map<String, Long> verified = new ConcurrentHashMap<>();
        volatile boolean dpopEnabled;
        volatile Map<String, Object> notice = obj("enabled", false);
        final Map<String, DeviceKey> keys = new ConcurrentHashMap<>();
        final Set<String> jtis = ConcurrentHashMap.newKeySet();
        /** DPoP proofs the stand-in accepted, by path (for tests). */
        final List<String> acceptedProofs = Collections.synchronizedList(new ArrayList<>());
    }

    private static final Map<BackendState, MfaState> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private MfaRoutes() {
    }

    static MfaState mfa(BackendState st) {
        return STATES.computeIfAbsent(st, k -> new MfaState());
    }

    /** Makes [scene] ask for one of [types] ("otp", "mobile", "email"). */
    public static void requireMfa(StandInServer server, String scene, String... types) {
        mfa(server.state).sceneTypes.put(scene, Arrays.asList(types));
    }

    /** Turns DPoP device keys on for the company, with the registration notice the app prompts with. */
    public static void enableDpop(StandInServer server, boolean allowSkip, String mfaType) {
        MfaState m = mfa(server.state);
        m.dpopEnabled = true;
        m.notice = obj("enabled", true, "allow_skip", allowSkip, "interval_seconds", 3600, "mfa_type", mfaType,
                "backup_mfa_type", Arrays.asList("otp", "mobile", "email"),
                "dialog", obj("title", "Register this device", "content", "Verify once to bind this device's key.",
                        "primary_button", "Register", "secondary_button", "Later"));
    }

    /** The key registered for [userName], or null. */
    public static DeviceKey registeredKey(StandInServer server, String userName) {
        return mfa(server.state).keys.get(userName);
    }

    public static void revokeKey(StandInServer server, String userName) {
        DeviceKey key = registeredKey(server, userName);
        if (key != null) {
            key.status = 2;
        }
    }

    /** Paths whose requests came with a DPoP proof that checked. */
    public static List<String> acceptedProofs(StandInServer server) {
        return mfa(server.state).acceptedProofs;
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        Handler types = s.handler("GET", "/api/mfa/type");
        s.route("GET", "/api/mfa/type", r -> {
            String scene = r.query.get("mfa_scene");
            List<String> sceneTypes = scene == null ? null : mfa(st).sceneTypes.get(scene);
            if (sceneTypes == null) {
                return types.handle(r);
            }
            st.account(r);
            List<String> offered = new ArrayList<>(sceneTypes);
            String supported = r.query.get("support_types");
            if (supported != null) {
                offered.retainAll(Arrays.asList(supported.split(",")));
            }
            Account account = st.account(r);
            return obj("type", offered.isEmpty() ? "" : offered.get(0), "types", offered,
                    "mobile", Routes.mask(account.mobile), "email", Routes.mask(account.email));
        });
        Handler verify = s.handler("POST", "/api/mfa/code/verify");
        s.route("POST", "/api/mfa/code/verify", r -> {
            Object answer = verify.handle(r);
            Account account = st.account(r);
            MfaState m = mfa(st);
            String scene = r.str("mfa_scene");
            m.verified.put(account.userName + "/" + (scene == null ? "" : scene), System.currentTimeMillis());
            JsonElement jwk = r.json().get("device_public_key");
            if (m.dpopEnabled && r.str("device_key_id") != null && jwk != null && jwk.isJsonObject()) {
                JsonObject key = jwk.getAsJsonObject();
                if (!"EC".equals(str(key, "kty")) || !"P-256".equals(str(key, "crv")) || publicKey(str(key, "x"), str(key, "y")) == null) {
                    throw new ApiError(10220020, "device key is not a P-256 public key");
                }
                m.keys.put(account.userName, new DeviceKey(r.str("device_key_id"), str(key, "x"), str(key, "y")));
            }
            return answer;
        });
        s.route("GET", "/api/v1/device/dpop", r -> {
            Account account = st.account(r);
            MfaState m = mfa(st);
            DeviceKey key = m.keys.get(account.userName);
            Map<String, Object> data = obj("enabled", m.dpopEnabled, "registered", key != null && key.status == 1,
                    "device_key_status", key == null ? 0 : key.status, "registration_notice", m.notice);
            if (key != null) {
                data.put("device_key_id", key.keyId);
                data.put("device_public_key", obj("kty", "EC", "crv", "P-256", "x", key.x, "y", key.y,
                        "kid", key.keyId, "alg", "ES256", "use", "sig"));
            }
            return data;
        });
        Handler conn = s.handler("POST", "/vpn/conn");
        if (conn != null) {
            s.route("POST", "/vpn/conn", r -> {
                // The node's own client carries no session: the node knows the account by its OTP.
                Account account = r.cookies.containsKey(BackendState.SESSION_COOKIE)
                        ? st.account(r) : VpnRoutes.accountOfOtp(st, r.str("otp"));
                if (account == null) {
                    return conn.handle(r);
                }
                MfaState m = mfa(st);
                Long at = m.verified.get(account.userName + "/vpn");
                if (m.sceneTypes.containsKey("vpn") && (at == null || System.currentTimeMillis() - at > VERIFIED_FOR_MS)) {
                    throw new ApiError(MFA_REQUIRED, "second factor required");
                }
                return conn.handle(r);
            });
        }
        s.filter(r -> {
            if (!DPOP_PROTECTED.contains(r.method + " " + r.path)) {
                return null;
            }
            MfaState m = mfa(st);
            if (!m.dpopEnabled) {
                return null;
            }
            // The node's own client carries no session: the node knows the account by its OTP.
            Account account = r.cookies.containsKey(BackendState.SESSION_COOKIE) ? st.account(r)
                    : VpnRoutes.accountOfOtp(st, r.str("otp"));
            DeviceKey key = account == null ? null : m.keys.get(account.userName);
            if (key == null) {
                return null;
            }
            String failure = checkProof(m, key, r);
            if (failure != null) {
                throw new ApiError(KEY_PROOF_FAILED, "device key proof rejected: " + failure);
            }
            m.acceptedProofs.add(r.path);
            return null;
        });
    }

    /** Why the request's DPoP proof does not check against [key]; null when it does. */
    static String checkProof(MfaState m, DeviceKey key, Request r) {
        if (key.status != 1) {
            return "key revoked";
        }
        String proof = r.headers.getFirst("DPoP");
        if (proof == null) {
            return "no proof";
        }
        String[] parts = proof.split("\\.");
        if (parts.length != 3) {
            return "not a compact JWS";
        }
        try {
            JsonObject header = JsonParser.parseString(new String(b64(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject payload = JsonParser.parseString(new String(b64(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"dpop+jwt".equals(str(header, "typ")) || !"ES256".equals(str(header, "alg"))) {
                return "bad header";
            }
            if (!key.keyId.equals(str(header, "kid"))) {
                return "unknown key";
            }
            Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
            verifier.initVerify(publicKey(key.x, key.y));
            verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!verifier.verify(b64(parts[2]))) {
                return "bad signature";
            }
            String host = r.headers.getFirst("Host");
            String htu = "http://" + host + r.path;
            if (!r.method.equals(str(payload, "htm")) || !htu.equals(str(payload, "htu"))) {
                return "htm/htu do not match the request";
            }
            long iat = payload.get("iat").getAsLong();
            if (Math.abs(System.currentTimeMillis() / 1000 - iat) > 300) {
                return "iat out of range";
            }
            if (str(payload, "jti") == null || !m.jtis.add(str(payload, "jti"))) {
                return "jti replayed";
            }
            return null;
        } catch (Exception e) {
            return "unreadable proof: " + e.getClass().getSimpleName();
        }
    }

    static PublicKey publicKey(String x, String y) {
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
            params.init(new ECGenParameterSpec("secp256r1"));
            ECParameterSpec spec = params.getParameterSpec(ECParameterSpec.class);
            ECPoint point = new ECPoint(new BigInteger(1, b64(x)), new BigInteger(1, b64(y)));
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] b64(String text) {
        return Base64.getUrlDecoder().decode(text);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
