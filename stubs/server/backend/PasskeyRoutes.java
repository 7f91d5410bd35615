/*
 * The stand-in's passkey endpoints: a WebAuthn relying party whose id is the host the app called
 * (127.0.0.1). Registration (signed in) hands out creation options and checks the new credential:
 * client data (type, challenge, origin), authenticator data (rpIdHash, user present, attested
 * credential) and, for "packed" and "android-key" statements, the signature over authData ||
 * SHA-256(clientData) with the certificate's (or the credential's own) key. The certificate chain
 * is not followed to a vendor root. Sign-in and the second factor at sign-in (the passkeys of the
 * user whose sign-in under way waits for "passkey") check an assertion the same way with the
 * stored public key and the signature counter, then open a session (LoginV2Result "GoToLink").
 * The user's passkeys can be listed, renamed and deleted. State: PasskeyRoutes.of(server).
 */
package backend;

import static backend.Routes.obj;
import static backend.Routes.success;

import backend.BackendState.Account;
import backend.StandInServer.ApiError;
import backend.StandInServer.Request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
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
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PasskeyRoutes {
    static final int PASSKEY_REJECTED = 10230001;

    /** A registered passkey. */
    public static final class Credential {
        public int id;
        public byte[] credId;
        public String userName;
        public byte[] userHandle;
        public PublicKey publicKey;
        public long signCount;
        public String name;
        public String fmt;
        public long createdAt;
    }

    public static final class State {
        public final List<Credential> credentials = new CopyOnWriteArrayList<>();
        /** Registrations under way: user name -> challenge (base64url). */
        final Map<String, String> registrations = new ConcurrentHashMap<>();
        /** Sign-ins under way: session -> {challenge, user name or "" for anyone}. */
        final Map<String, String[]> logins = new ConcurrentHashMap<>();
        final Map<String, byte[]> userHandles = new ConcurrentHashMap<>();
        int nextId = 1;
        /** The company lets users add passkeys in the app (the tenant config's self_help.passkey); off unless set. */
        public boolean selfService;
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Base64.Encoder B64URL = Base64.getUrlEncoder().withoutPadding();

    private PasskeyRoutes() {
    }

    public static State of(StandInServer server) {
        return STATES.computeIfAbsent(server, s -> new State());
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        State ps = of(s);

        s.route("POST", "/api/passkey/register/begin", r -> {
            Account account = st.account(r);
            String challenge = B64URL.encodeToString(random(32));
            ps.registrations.put(account.userName, challenge);
            byte[] handle = ps.userHandles.computeIfAbsent(account.userName, u -> random(16));
            List<Object> exclude = new ArrayList<>();
            for (Credential c : ps.credentials) {
                if (c.userName.equals(account.userName)) {
                    exclude.add(descriptor(c));
                }
            }
            String name = String.valueOf(r.str("user_name"));
            return bare(obj("challenge", challenge,
                    "rp", obj("id", rpId(r), "name", st.companyName),
                    "user", obj("id", B64URL.encodeToString(handle), "name", name, "displayName", String.valueOf(r.str("display_name"))),
                    "excludeCredentials", exclude, "attestation", "direct",
                    "pubKeyCredParams", Arrays.asList(obj("type", "public-key", "alg", -7), obj("type", "public-key", "alg", -35))));
        });
        s.route("POST", "/api/passkey/register/finish", r -> {
            Account account = st.account(r);
            String challenge = ps.registrations.remove(account.userName);
            byte[] clientData = b64(r.str("client_data_json"));
            checkClientData(r, clientData, "webauthn.create", challenge);
            Map<Object, Object> att = asMap(new Cbor(b64(r.str("attestation_object"))).read());
            byte[] authData = (byte[]) att.get("authData");
            ByteBuffer in = checkAuthData(r, authData);
            // Only user presence and the attested-credential flag are checked here; the
            // user-verified flag (0x04) is never read, and the options sent at begin set no
            // userVerification.
            if ((authData[32] & 0x40) == 0) {
                throw new ApiError(PASSKEY_REJECTED, "No credential in the attestation");
            }
            // The 16-byte AAGUID after the counter is skipped unread, so no check is made on which
            // authenticator model produced the credential.
            in.position(37 + 16);
            byte[] credId = new byte[in.getShort() & 0xffff];
            in.get(credId);
            Cbor rest = new Cbor(Arrays.copyOfRange(authData, in.position(), authData.length));
            PublicKey key = coseKey(asMap(rest.read()));
            if (!Arrays.equals(credId, b64(r.str("credential_id")))) {
                throw new ApiError(PASSKEY_REJECTED, "Credential id does not match the attestation");
            }
            String fmt = String.valueOf(att.get("fmt"));
            Map<Object, Object> stmt = asMap(att.get("attStmt"));
            // A format other than packed or android-key that carries x5c is checked the same way,
            // over authData plus the client data hash with the first certificate's key. WebAuthn
            // gives formats such as fido-u2f and tpm their own signed data, so they are not
            // checked as the standard describes.
            if (!"none".equals(fmt)) {
                PublicKey signer = key;
                Object x5c = stmt.get("x5c");
                if (x5c instanceof List && !((List<?>) x5c).isEmpty()) {
                    // For packed, WebAuthn also sets rules on the certificate's fields, and for
                    // android-key on its attestation extension. Neither is checked here;
                    // android-key only checks that the certificate key equals the credential key.
                    signer = certificate((byte[]) ((List<?>) x5c).get(0)).getPublicKey();
                    if ("android-key".equals(fmt) && !Arrays.equals(signer.getEncoded(), key.getEncoded())) {
                        throw new ApiError(PASSKEY_REJECTED, "Attestation certificate is not the credential's key");
                    }
                } else if (!"packed".equals(fmt)) {
                    throw new ApiError(PASSKEY_REJECTED, "Attestation " + fmt + " without certificate");
                }
                // verify picks the hash from the signer key's curve size rather than from the
                // statement's alg, which WebAuthn names as the signature algorithm. An RSA
                // certificate key fails the ECPublicKey cast in verify and is rejected as a bad
                // signature, although WebAuthn allows RSA attestation.
                verify(signer, concat(authData, sha256(clientData)), (byte[]) stmt.get("sig"));
            }
            for (Credential c : ps.credentials) {
                if (Arrays.equals(c.credId, credId)) {
                    throw new ApiError(PASSKEY_REJECTED, "Passkey already registered");
                }
            }
            Credential c = new Credential();
            synchronized (ps) {
                c.id = ps.nextId++;
            }
            c.credId = credId;
            c.userName = account.userName;
            c.userHandle = ps.userHandles.get(account.userName);
            c.publicKey = key;
            c.signCount = in.getInt(33) & 0xffffffffL;
            c.name = "Passkey " + c.id;
            c.fmt = fmt;
            c.createdAt = System.currentTimeMillis() / 1000;
            ps.credentials.add(c);
            return success();
        });
        s.route("GET", "/api/passkey/credentials", r -> {
            Account account = st.account(r);
            List<Object> list = new ArrayList<>();
            for (Credential c : ps.credentials) {
                if (c.userName.equals(account.userName)) {
                    list.add(obj("id", c.id, "credential_id", Base64.getEncoder().encodeToString(c.credId), "name", c.name, "created_at", c.createdAt));
                }
            }
            return list;
        });
        s.route("POST", "/api/passkey/credential/delete", r -> {
            Account account = st.account(r);
            byte[] credId = b64(r.str("credential_id"));
            ps.credentials.removeIf(c -> c.userName.equals(account.userName) && Arrays.equals(c.credId, credId));
            return success();
        });
        s.route("POST", "/api/passkey/credential/update", r -> {
            Account account = st.account(r);
            int id = r.json().get("id").getAsInt();
            for (Credential c : ps.credentials) {
                if (c.id == id && c.userName.equals(account.userName)) {
                    c.name = String.valueOf(r.str("name"));
                    return success();
                }
            }
            throw new ApiError(PASSKEY_REJECTED, "No such passkey");
        });
        s.route("POST", "/api/passkey/login/begin", r -> begin(r, ps, ""));
        s.route("POST", "/api/passkey/login/finish", r -> finish(r, st, ps));
        s.route("POST", "/api/passkey/verify/begin", r -> bare(begin(r, ps, LoginRoutes.signingIn(s, r, "passkey"))));
        s.route("POST", "/api/passkey/verify/finish", r -> finish(r, st, ps));
    }

    /** A sign-in (user "": any discoverable passkey) or step-up (the user's passkeys) challenge. */
    private static Map<String, Object> begin(Request r, State ps, String userName) {
        String session = B64URL.encodeToString(random(16));
        String challenge = B64URL.encodeToString(random(32));
        ps.logins.put(session, new String[]{challenge, userName});
        List<Object> allow = new ArrayList<>();
        for (Credential c : ps.credentials) {
            if (c.userName.equals(userName)) {
                allow.add(descriptor(c));
            }
        }
        return obj("rpId", rpId(r), "challenge", challenge, "webauthn_session", session, "allowCredentials", allow);
    }

    private static Object finish(Request r, BackendState st, State ps) {
        String[] login = ps.logins.remove(String.valueOf(r.str("webauthn_session")));
        if (login == null) {
            throw new ApiError(PASSKEY_REJECTED, "No passkey sign-in under way");
        }
        JsonObject cred = r.json().getAsJsonObject("credential");
        JsonObject resp = cred.getAsJsonObject("response");
        byte[] credId = b64(cred.get("id").getAsString());
        Credential c = null;
        for (Credential each : ps.credentials) {
            if (Arrays.equals(each.credId, credId) && (login[1].isEmpty() || login[1].equals(each.userName))) {
                c = each;
            }
        }
        if (c == null) {
            throw new ApiError(PASSKEY_REJECTED, "Unknown passkey");
        }
        byte[] clientData = b64(resp.get("clientDataJSON").getAsString());
        checkClientData(r, clientData, "webauthn.get", login[0]);
        byte[] authData = b64(resp.get("authenticatorData").getAsString());
        long count = checkAuthData(r, authData).getInt(33) & 0xffffffffL;
        if (resp.has("userHandle") && !resp.get("userHandle").isJsonNull()
                && !Arrays.equals(c.userHandle, b64(resp.get("userHandle").getAsString()))) {
            throw new ApiError(PASSKEY_REJECTED, "User handle does not match the passkey");
        }
        verify(c.publicKey, concat(authData, sha256(clientData)), b64(resp.get("signature").getAsString()));
        if ((count != 0 || c.signCount != 0) && count <= c.signCount) {
            throw new ApiError(PASSKEY_REJECTED, "Signature counter went back: cloned passkey?");
        }
        c.signCount = count;
        Account account = st.accounts.get(c.userName);
        r.setCookie(BackendState.SESSION_COOKIE, st.newSession(account));
        return obj("result", "success", "next", obj("action", "GoToLink", "link", ""));
    }

    /** The options object as it is, without the envelope (as beginRegistration/beginVerify read it). */
    private static StandInServer.Raw bare(Object body) {
        return new StandInServer.Raw(StandInServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Map<String, Object> descriptor(Credential c) {
        return obj("type", "public-key", "id", Base64.getEncoder().encodeToString(c.credId), "transports", Collections.singletonList("internal"));
    }

    /** The relying party id: the host the app called. */
    private static String rpId(Request r) {
        String host = String.valueOf(r.headers.getFirst("Host"));
        return host.startsWith("[") ? host.substring(0, host.indexOf(']') + 1) : host.split(":")[0];
    }

    private static void checkClientData(Request r, byte[] clientData, String type, String challenge) {
        JsonObject cd = JsonParser.parseString(new String(clientData, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!type.equals(cd.get("type").getAsString())) {
            throw new ApiError(PASSKEY_REJECTED, "Wrong client data type");
        }
        if (challenge == null || !Arrays.equals(b64(challenge), b64(cd.get("challenge").getAsString()))) {
            throw new ApiError(PASSKEY_REJECTED, "Challenge does not match");
        }
        // Only the origin's host is compared with the relying party id. WebAuthn expects the whole
        // origin to match, scheme and port included, so any scheme or port passes here.
        if (!rpId(r).equals(URI.create(cd.get("origin").getAsString()).getHost())) {
            throw new ApiError(PASSKEY_REJECTED, "Origin is not this relying party");
        }
    }

    /** Checks rpIdHash and user presence; returns the data positioned after the counter. */
    private static ByteBuffer checkAuthData(Request r, byte[] authData) {
        if (authData == null || authData.length < 37
                || !Arrays.equals(Arrays.copyOf(authData, 32), sha256(rpId(r).getBytes(StandardCharsets.UTF_8)))) {
            throw new ApiError(PASSKEY_REJECTED, "Authenticator data is not for this relying party");
        }
        if ((authData[32] & 0x01) == 0) {
            throw new ApiError(PASSKEY_REJECTED, "User was not present");
        }
        ByteBuffer in = ByteBuffer.wrap(authData);
        in.position(37);
        return in;
    }

    /** An EC2 COSE key (kty 2; crv 1, 2, 3 = P-256, P-384, P-521). */
    private static PublicKey coseKey(Map<Object, Object> cose) {
        try {
            if (((Number) cose.get(1L)).longValue() != 2) {
                throw new ApiError(PASSKEY_REJECTED, "Unsupported key type");
            }
            int crv = ((Number) cose.get(-1L)).intValue();
            AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
            params.init(new ECGenParameterSpec(crv == 1 ? "secp256r1" : crv == 2 ? "secp384r1" : "secp521r1"));
            ECPoint point = new ECPoint(new BigInteger(1, (byte[]) cose.get(-2L)), new BigInteger(1, (byte[]) cose.get(-3L)));
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, params.getParameterSpec(ECParameterSpec.class)));
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError(PASSKEY_REJECTED, "Bad credential key: " + e);
        }
    }

    private static void verify(PublicKey key, byte[] data, byte[] sig) {
        try {
            int bits = ((java.security.interfaces.ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
            Signature s = Signature.getInstance(bits <= 256 ? "SHA256withECDSA" : bits <= 384 ? "SHA384withECDSA" : "SHA512withECDSA");
            s.initVerify(key);
            s.update(data);
            if (sig != null && s.verify(sig)) {
                return;
            }
        } catch (Exception e) {
            throw new ApiError(PASSKEY_REJECTED, "Bad signature: " + e);
        }
        throw new ApiError(PASSKEY_REJECTED, "Signature does not verify");
    }

    private static X509Certificate certificate(byte[] der) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new ApiError(PASSKEY_REJECTED, "Bad attestation certificate");
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> asMap(Object o) {
        if (!(o instanceof Map)) {
            throw new ApiError(PASSKEY_REJECTED, "Expected a CBOR map");
        }
        return (Map<Object, Object>) o;
    }

    private static byte[] b64(String s) {
        if (s == null) {
            throw new ApiError(PASSKEY_REJECTED, "Missing field");
        }
        return Base64.getDecoder().decode(s.trim().replace('-', '+').replace('_', '/'));
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(a);
        out.writeBytes(b);
        return out.toByteArray();
    }

    private static byte[] random(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** A CBOR (RFC 8949) reader for the definite-length items WebAuthn uses: ints as Long, maps keep order. */
    static final class Cbor {
        private final ByteBuffer in;

        Cbor(byte[] data) {
            in = ByteBuffer.wrap(data);
        }

        Object read() {
            int head = in.get() & 0xff;
            int major = head >> 5;
            long arg = argument(head & 0x1f);
            switch (major) {
                case 0:
                    return arg;
                case 1:
                    return -1 - arg;
                case 2:
                case 3: {
                    byte[] bytes = new byte[(int) arg];
                    in.get(bytes);
                    return major == 2 ? bytes : new String(bytes, StandardCharsets.UTF_8);
                }
                case 4: {
                    List<Object> list = new ArrayList<>();
                    for (long i = 0; i < arg; i++) {
                        list.add(read());
                    }
                    return list;
                }
                case 5: {
                    Map<Object, Object> map = new LinkedHashMap<>();
                    for (long i = 0; i < arg; i++) {
                        map.put(read(), read());
                    }
                    return map;
                }
                case 6:
                    // The tag number is dropped and only the tagged item is returned.
                    return read();
                default:
                    // A float (info 25 to 27) has its bytes read by argument and comes back as
                    // null, as does any simple value other than false and true. RFC 8949 decodes
                    // floats as numbers.
                    return arg == 20 ? Boolean.FALSE : arg == 21 ? Boolean.TRUE : null;
            }
        }

        private long argument(int info) {
            if (info < 24) {
                return info;
            }
            switch (info) {
                case 24:
                    return in.get() & 0xff;
                case 25:
                    return in.getShort() & 0xffff;
                case 26:
                    return in.getInt() & 0xffffffffL;
                case 27:
                    return in.getLong();
                default:
                    // Indefinite-length items (info 31) and the reserved values 28 to 30 are
                    // rejected here, though RFC 8949 allows indefinite lengths.
                    throw new ApiError(PASSKEY_REJECTED, "Unsupported CBOR item");
            }
        }
    }
}
