/*
 * Wi-Fi endpoints of the back-end stand-in (unnamed.GuestWifiApi, unnamed.EmployeeWifiApi): the
 * tenant's Wi-Fi settings, each user's employee Wi-Fi and wired accounts with password resets, the
 * employee Wi-Fi client certificates (a small CA of its own), and guest Wi-Fi: applications with
 * the accounts they create, their records, and visitor tokens. The licence states stay not active
 * (status 1 for guest, employee and wired); the stand-in has no setting that turns them on.
 * Registered after Routes, whose Wi-Fi routes these replace. WifiRoutes.of(server) is the state.
 */
package backend;

import static backend.Routes.obj;
import static backend.Routes.success;

import backend.BackendState.Account;
import backend.StandInServer.ApiError;

import com.google.gson.JsonObject;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class WifiRoutes {
    static final int NOT_ACTIVE = Routes.NOT_ACTIVE;
    static final int BAD_PHONE = 10230002;
    static final int BAD_TOKEN = 10230003;
    static final int BAD_CSR = 10230004;

    /** One guest account an application created. */
    public static final class Guest {
        public final int id;
        public final String applicant;
        public final String account;
        public final String password;
        public final String mobile;
        public final Integer reason;
        public final long startAt;
        public final long endAt;

        Guest(int id, String applicant, String account, String password, String mobile, Integer reason, long startAt, long endAt) {
            this.id = id;
            this.applicant = applicant;
            this.account = account;
            this.password = password;
            this.mobile = mobile;
            this.reason = reason;
            this.startAt = startAt;
            this.endAt = endAt;
        }
    }

    /** The stand-in's Wi-Fi state. */
    public static final class Wifi {
        public String guestSsid = "Example-Guest";
        public List<String> employeeSsids = new ArrayList<>(Arrays.asList("Example-Staff", "Example-Staff-5G"));
        /** support_auth_types, preferred first: "eap-peap" and/or "eap-tls". */
        public List<String> authTypes = new ArrayList<>(Arrays.asList("eap-peap", "eap-tls"));
        public List<String> inputTypes = new ArrayList<>(Collections.singletonList("mobile"));
        public final Map<String, String> employeePasswords = new ConcurrentHashMap<>();
        public final Map<String, String> wiredPasswords = new ConcurrentHashMap<>();
        public final List<Guest> guests = Collections.synchronizedList(new ArrayList<>());
        /** Visitor tokens (as a scanned code carries them) -> the guest account they are for. */
        public final Map<String, Integer> tokens = new ConcurrentHashMap<>();
        /** Tokens a user let in: token -> the user. */
        public final Map<String, String> authorised = new ConcurrentHashMap<>();
        /** Issued employee Wi-Fi certificates by id, and those revoked. */
        public final Map<String, X509Certificate> certs = new ConcurrentHashMap<>();
        public final List<String> revoked = Collections.synchronizedList(new ArrayList<>());
        final KeyPair caKey;
        final X509Certificate ca;

        Wifi() {
            try {
                caKey = newKey();
                ca = sign(new X500Name("CN=Wifi-Radius-CA,O=Stand-in"), caKey.getPublic(), new X500Name("CN=Wifi-Radius-CA,O=Stand-in"), caKey, 3650, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public String employeePassword(String user) {
            return employeePasswords.computeIfAbsent(user, k -> newPassword());
        }

        public String wiredPassword(String user) {
            return wiredPasswords.computeIfAbsent(user, k -> newPassword());
        }

        public List<Guest> guestsOf(String user) {
            List<Guest> mine = new ArrayList<>();
            synchronized (guests) {
                for (Guest g : guests) {
                    if (g.applicant.equals(user)) {
                        mine.add(0, g);
                    }
                }
            }
            return mine;
        }

        /** A new visitor token for an existing guest account (what the visitor's code shows). */
        public String newToken(int guestId) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, guestId);
            return token;
        }
    }

    private static final Map<StandInServer, Wifi> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final SecureRandom RANDOM = new SecureRandom();

    private WifiRoutes() {
    }

    public static Wifi of(StandInServer server) {
        return STATES.computeIfAbsent(server, k -> new Wifi());
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        Wifi w = of(s);

        s.route("GET", "/api/v1/wifi/setting", r -> setting(s, r));
        s.route("POST", "/api/v1/wifi/wired/password/reset", r -> {
            w.wiredPasswords.put(st.account(r).userName, newPassword());
            return success();
        });
        s.route("POST", "/api/v1/wifi/employee/password/reset", r -> {
            w.employeePasswords.put(st.account(r).userName, newPassword());
            return success();
        });
        registerCerts(s);
        registerGuests(s);
    }

    /** The signed-in user's Wi-Fi settings (GET /api/v1/wifi/setting). */
    public static Map<String, Object> setting(StandInServer s, StandInServer.Request r) {
        Wifi w = of(s);
        Account a = s.state.account(r);
        List<Map<String, Object>> ssids = new ArrayList<>();
        for (String name : w.employeeSsids) {
            ssids.add(obj("name", name, "hide", false));
        }
        return obj(
                "guest_setting", obj("status", NOT_ACTIVE, "enable", false, "wifi_name", w.guestSsid,
                        "has_account", !w.guestsOf(a.userName).isEmpty(), "enable_qr", true, "enable_pass", true,
                        "input_types", w.inputTypes),
                "employee_setting", obj("status", NOT_ACTIVE, "enable", false, "account", a.userName,
                        "password", w.employeePassword(a.userName), "hide_password", false, "admin_user_name", "IT desk",
                        "support_auth_types", w.authTypes, "ssid_list", ssids, "remove_ssid_list", Collections.emptyList(),
                        "trusted_server_names", Collections.singletonList("radius.example.org")),
                "wired_setting", obj("status", NOT_ACTIVE, "enable", false, "account", a.userName,
                        "password", w.wiredPassword(a.userName), "hide_password", false),
                "enable_client_marked_auth", false);
    }

    private static void registerCerts(StandInServer s) {
        BackendState st = s.state;
        Wifi w = of(s);
        s.route("POST", "/api/v1/wifi/cert/apply", r -> {
            Account a = st.account(r);
            String csrPem = r.str("csr");
            X509Certificate leaf;
            try {
                PKCS10CertificationRequest csr = new PKCS10CertificationRequest(pemBody(csrPem));
                PublicKey key = new JcaPKCS10CertificationRequest(csr).getPublicKey();
                if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key))) {
                    throw new ApiError(BAD_CSR, "The certificate request is not signed by its key.");
                }
                leaf = sign(csr.getSubject(), key, new X500Name("CN=Wifi-Radius-CA,O=Stand-in"), w.caKey, 365, false);
            } catch (ApiError e) {
                throw e;
            } catch (Exception e) {
                throw new ApiError(BAD_CSR, "The certificate request could not be read.");
            }
            String id = UUID.randomUUID().toString();
            w.certs.put(id, leaf);
            return obj("cert_id", id, "leaf_cert", pem(leaf), "root_cert", pem(w.ca), "cert_chain", pem(leaf) + pem(w.ca));
        });
        s.route("GET", "/api/v1/wifi/cert/status", r -> {
            st.account(r);
            String id = r.query.get("cert_id");
            X509Certificate cert = id == null ? null : w.certs.get(id);
            int status = cert == null ? 2 : w.revoked.contains(id) || cert.getNotAfter().before(new Date()) ? 1 : 0;
            return obj("status", status);
        });
    }

    private static void registerGuests(StandInServer s) {
        BackendState st = s.state;
        Wifi w = of(s);
        s.route("GET", "/api/v1/wifi/guest/records", r -> {
            Account a = st.account(r);
            List<Guest> mine = w.guestsOf(a.userName);
            int limit = Integer.parseInt(r.query.getOrDefault("limit", "20"));
            int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) {
                items.add(record(w, mine.get(i)));
            }
            return obj("count", mine.size(), "items", items);
        });
        s.route("POST", "/api/v1/wifi/guest/apply", r -> {
            Account a = st.account(r);
            JsonObject body = r.json();
            String mobile = body.has("mobile") ? body.get("mobile").getAsString() : null;
            int type = body.has("type") ? body.get("type").getAsInt() : 1;
            if (type != 2 && (mobile == null || mobile.trim().isEmpty())) {
                throw new ApiError(BAD_PHONE, "A mobile number is required.");
            }
            if (type == 2) {
                for (Guest g : w.guestsOf(a.userName)) {
                    if (g.mobile == null && g.endAt > System.currentTimeMillis()) {
                        return record(w, g);
                    }
                }
            }
            long now = System.currentTimeMillis();
            long end = body.has("time") ? body.get("time").getAsLong() * 1000L : now + 8 * 3600_000L;
            Integer reason = body.has("reason") ? body.get("reason").getAsInt() : null;
            Guest g = new Guest(w.guests.size() + 1, a.userName, "guest" + (1000 + w.guests.size()), newPassword(),
                    mobile, reason, now, end);
            w.guests.add(g);
            return record(w, g);
        });
        s.route("GET", "/api/v1/wifi/guest/token/verify", r -> {
            Account a = st.account(r);
            Integer guestId = w.tokens.get(String.valueOf(r.query.get("token")));
            if (guestId == null) {
                throw new ApiError(BAD_TOKEN, "The visitor's code is not valid.");
            }
            List<Map<String, Object>> accounts = new ArrayList<>();
            for (Guest g : w.guestsOf(a.userName)) {
                accounts.add(obj("id", g.id, "account", g.account, "mobile", g.mobile, "reason", g.reason));
            }
            return obj("account_id", guestId, "need_select", !accounts.isEmpty(), "accounts", accounts);
        });
        s.route("POST", "/api/v1/wifi/guest/token/auth", r -> {
            Account a = st.account(r);
            String token = r.str("token");
            if (token == null || !w.tokens.containsKey(token)) {
                throw new ApiError(BAD_TOKEN, "The visitor's code is not valid.");
            }
            String mobile = r.str("mobile");
            if (r.json().has("mobile") && (mobile == null || mobile.trim().isEmpty())) {
                throw new ApiError(BAD_PHONE, "A mobile number is required.");
            }
            w.authorised.put(token, a.userName);
            return success();
        });
        s.route("GET", "/api/v1/wifi/guest/cert/applied", r -> {
            Account a = st.account(r);
            return obj("show_guest_wifi_guide", w.guestsOf(a.userName).isEmpty());
        });
    }

    private static Map<String, Object> record(Wifi w, Guest g) {
        // status: 2 active, 3 expired (GuestWifiRecordBean); expiration and time in seconds.
        return obj("id", g.id, "account", g.account, "password", g.password, "mobile", g.mobile, "reason", g.reason,
                "time", g.startAt / 1000, "expiration", g.endAt / 1000, "type", 1,
                "status", g.endAt > System.currentTimeMillis() ? 2 : 3);
    }

    static String newPassword() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static KeyPair newKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    private static X509Certificate sign(X500Name subject, PublicKey subjectKey, X500Name issuer, KeyPair issuerKey,
            int days, boolean ca) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, RANDOM),
                new Date(now - 60_000L), new Date(now + days * 86_400_000L), subject, subjectKey);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey.getPrivate())));
    }

    static String pem(X509Certificate certificate) {
        try {
            return "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] pemBody(String pem) {
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.getDecoder().decode(body);
    }
}
