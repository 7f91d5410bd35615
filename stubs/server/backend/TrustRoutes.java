/*
 * The device-trust endpoints of the back-end stand-in (DeviceApiService /api/emgr/v1/trusted_device/*):
 * each user's trusted devices and quota, client certificates and quota applications; and
 * /api/device/v2/ticket_setting, the device-application policy (none set).
 *
 * The stand-in is its own small CA (a root and an issuing CA made when the server starts). A
 * device asks for a certificate with a PKCS#10 request (create_cert); the answer is a real X.509
 * client certificate for the request's key (subject as requested, one year, clientAuth), with the
 * issuing CA and the root. The device then presents it (trusted): a JWT signed ES256 with the
 * certificate's key, whose "sub" is the certificate's serial (lowercase hex) and whose "did" is the
 * device; the stand-in checks the signature against the certificate it issued and trusts the
 * device. Certificates are only issued and devices only trusted while the user is under quota.
 * Quota applications are kept as asked, waiting for approval.
 *
 * The device is known by the device_id cookie the app sends with every request (and its name by
 * device_name). Trust.of(server) is the state, for a test to read or set (quota, ...).
 */
package backend;

import static backend.Routes.obj;
import static backend.Routes.success;

import backend.BackendState.Account;
import backend.StandInServer.ApiError;
import backend.StandInServer.Request;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class TrustRoutes {
    static final int QUOTA_REACHED = 10510001;
    static final int BAD_CSR = 10510002;
    static final int BAD_PROOF = 10510003;
    static final int BAD_APPLICATION = 10510004;
    static final int NO_DEVICE = 10510005;

    /** A device the user trusts. */
    public static final class Device {
        public final String did;
        public final String name;
        public final String serial;
        public final long trustedAt;

        public Device(String did, String name, String serial, long trustedAt) {
            this.did = did;
            this.name = name;
            this.serial = serial;
            this.trustedAt = trustedAt;
        }
    }

    /** A client certificate the stand-in issued. */
    public static final class Issued {
        public final String certId;
        public final String user;
        public final String did;
        public final X509Certificate certificate;

        Issued(String certId, String user, String did, X509Certificate certificate) {
            this.certId = certId;
            this.user = user;
            this.did = did;
            this.certificate = certificate;
        }
    }

    /** The stand-in's trust state. */
    public static final class Trust {
        /** How many devices a user may trust unless an approval raised it (per user below). */
        public volatile int defaultQuota = 2;
        /** The highest quota a user may apply for. */
        public volatile int applyMaxQuota = 5;
        /** Whether the company asks devices to be trusted. */
        public volatile boolean needTrusted = true;
        public final Map<String, Integer> quota = new ConcurrentHashMap<>();
        public final Map<String, List<Device>> devices = new ConcurrentHashMap<>();
        public final Map<String, Issued> issued = new ConcurrentHashMap<>();
        /** Quota applications per user, oldest first: approval_time, content, quota, status. */
        public final Map<String, List<Map<String, Object>>> applications = new ConcurrentHashMap<>();
        final KeyPair rootKey;
        final X509Certificate root;
        final KeyPair caKey;
        final X509Certificate ca;

        Trust() {
            try {
                rootKey = newKey();
                root = sign(new X500Name("CN=Trusted-Device-Root-CA,O=Stand-in"), rootKey, null, rootKey, 3650, true);
                caKey = newKey();
                ca = sign(new X500Name("CN=Trusted-Device-ICA-Stand-in,O=Stand-in"), caKey, root, rootKey, 1825, true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public int quotaOf(String user) {
            return quota.getOrDefault(user, defaultQuota);
        }

        public List<Device> devicesOf(String user) {
            return devices.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<>()));
        }

        boolean isTrusted(String user, String did) {
            synchronized (devicesOf(user)) {
                return devicesOf(user).stream().anyMatch(d -> d.did.equals(did));
            }
        }

        /** Whether one more device would pass the user's quota (a trusted device never does). */
        boolean overQuota(String user, String did) {
            return !isTrusted(user, did) && devicesOf(user).size() >= quotaOf(user);
        }
    }

    private static final Map<StandInServer, Trust> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final SecureRandom RANDOM = new SecureRandom();

    private TrustRoutes() {
    }

    public static Trust of(StandInServer server) {
        return STATES.computeIfAbsent(server, k -> new Trust());
    }

    static void register(StandInServer s) {
        BackendState st = s.state;
        Trust t = of(s);
        String base = "/api/emgr/v1/trusted_device/";

        s.route("GET", base + "trusted_check", r -> {
            Account account = st.account(r);
            boolean need = t.needTrusted && !t.isTrusted(account.userName, deviceId(r));
            return obj("need_trusted", need, "dynamic_text", obj(
                    "banner", text("Register this device as trusted to reach company resources."),
                    "bottom_notice", text("A trusted device holds a client certificate issued for it by the company."),
                    "quota_approval", text("Ask for more trusted devices; the company's approvers decide."),
                    "privacy_statement", text(""),
                    "register_guide", text(""),
                    "rm_cert_guide", text("")));
        });
        s.route("GET", base + "list", r -> {
            Account account = st.account(r);
            List<Object> list = new ArrayList<>();
            synchronized (t.devicesOf(account.userName)) {
                for (Device d : t.devicesOf(account.userName)) {
                    list.add(obj("did", d.did, "device_name", d.name, "trusted_at", d.trustedAt / 1000));
                }
            }
            return obj("user_max_quota", t.quotaOf(account.userName), "apply_max_quota", t.applyMaxQuota,
                    "trusted_device", list);
        });
        s.route("POST", base + "create_cert", r -> {
            Account account = st.account(r);
            String did = deviceId(r);
            if (t.overQuota(account.userName, did)) {
                throw new ApiError(QUOTA_REACHED, "You have reached your trusted device quota.");
            }
            return issue(t, account, did, r.str("csr"));
        });
        s.route("POST", base + "trusted", r -> {
            Account account = st.account(r);
            String did = deviceId(r);
            Issued issued = t.issued.get(String.valueOf(r.str("cert_id")));
            JsonObject claims = verifiedClaims(r.str("code"), issued);
            if (issued == null || claims == null || !account.userName.equals(issued.user)
                    || !did.equals(issued.did) || !did.equals(claims.has("did") ? claims.get("did").getAsString() : null)) {
                throw new ApiError(BAD_PROOF, "The certificate could not be verified.");
            }
            boolean redundant;
            synchronized (t.devicesOf(account.userName)) {
                if (t.overQuota(account.userName, did)) {
                    throw new ApiError(QUOTA_REACHED, "You have reached your trusted device quota.");
                }
                t.devicesOf(account.userName).removeIf(d -> d.did.equals(did));
                t.devicesOf(account.userName).add(new Device(did, deviceName(r), issued.certificate.getSerialNumber().toString(16),
                        System.currentTimeMillis()));
                redundant = t.issued.values().stream().anyMatch(i -> i != issued && i.did.equals(did) && i.user.equals(account.userName));
            }
            return obj("has_redundant_cert", redundant);
        });
        s.route("POST", base + "untrusted", r -> {
            Account account = st.account(r);
            String did = String.valueOf(r.str("did"));
            if (!t.devicesOf(account.userName).removeIf(d -> d.did.equals(did))) {
                throw new ApiError(NO_DEVICE, "This device is not trusted.");
            }
            return success();
        });

        s.route("GET", base + "approval_preview", r -> {
            st.account(r);
            return obj("approval_type", "OR", "nodes", Arrays.asList(
                    obj("node_id", "1", "node_type", "START", "users", Collections.emptyList()),
                    obj("node_id", "2", "node_type", "OR", "users", Collections.singletonList(
                            obj("user_id", "admin", "name", "IT support", "avatar", null))),
                    obj("node_id", "3", "node_type", "END", "users", Collections.emptyList())));
        });
        s.route("POST", base + "create_approval", r -> {
            Account account = st.account(r);
            JsonObject body = r.json();
            int asked = body.has("quota") ? body.get("quota").getAsInt() : 0;
            if (asked <= t.quotaOf(account.userName) || asked > t.applyMaxQuota) {
                throw new ApiError(BAD_APPLICATION, "The quota asked for is out of range.");
            }
            List<Map<String, Object>> mine = t.applications.computeIfAbsent(account.userName,
                    k -> Collections.synchronizedList(new ArrayList<>()));
            mine.add(obj("approval_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()),
                    "content", body.has("content") ? body.get("content").getAsString() : "", "quota", asked, "status", "PENDING"));
            return success();
        });
        s.route("GET", base + "approval_list", r -> {
            Account account = st.account(r);
            int limit = Integer.parseInt(r.query.getOrDefault("limit", "10"));
            int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
            List<Map<String, Object>> mine = new ArrayList<>(t.applications.getOrDefault(account.userName, Collections.emptyList()));
            Collections.reverse(mine);
            List<Map<String, Object>> page = offset >= mine.size() ? Collections.emptyList()
                    : mine.subList(offset, Math.min(mine.size(), offset + limit));
            return obj("approval_list", page, "total", mine.size());
        });
        // the device-application policy (/api/device/v2/ticket_setting): the company has set none
        s.route("GET", "/api/device/v2/ticket_setting", r -> {
            st.account(r);
            return obj("enable", false, "toast_type", 0, "strategy_key", "", "last_ticket", obj("strategy_key", ""),
                    "global_hint", "", "title", "", "description", "", "h5_link", "");
        });
    }

    private static Map<String, Object> text(String content) {
        return obj("content", content);
    }

    private static String deviceId(Request r) {
        String did = r.cookies.get("device_id");
        if (did == null || did.isEmpty()) {
            throw new ApiError(NO_DEVICE, "The device is not known.");
        }
        return URLDecoder.decode(did, StandardCharsets.UTF_8);
    }

    private static String deviceName(Request r) {
        String name = r.cookies.get("device_name");
        return name == null ? "" : URLDecoder.decode(name, StandardCharsets.UTF_8);
    }

    /** Signs the request's key into a client certificate for the user's device. */
    private static Map<String, Object> issue(Trust t, Account account, String did, String csrPem) {
        X509Certificate leaf;
        try {
            PKCS10CertificationRequest csr = new PKCS10CertificationRequest(pemBody(csrPem, "CERTIFICATE REQUEST"));
            JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(csr);
            if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getPublicKey()))) {
                throw new ApiError(BAD_CSR, "The certificate request is not signed by its key.");
            }
            leaf = sign(csr.getSubject(), new KeyPair(request.getPublicKey(), null), t.ca, t.caKey, 365, false);
        } catch (ApiError e) {
            throw e;
        } catch (Exception e) {
            throw new ApiError(BAD_CSR, "The certificate request could not be read.");
        }
        String certId = UUID.randomUUID().toString();
        t.issued.put(certId, new Issued(certId, account.userName, did, leaf));
        return obj("cert_id", certId, "leaf_cert", pem(leaf), "root_cert", pem(t.root),
                "cert_chain", pem(leaf) + pem(t.ca));
    }

    /** The claims of an ES256 JWT signed with the issued certificate's key, whose sub is its serial; else null. */
    static JsonObject verifiedClaims(String jwt, Issued issued) {
        if (jwt == null || issued == null) {
            return null;
        }
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            Base64.Decoder url = Base64.getUrlDecoder();
            JsonObject header = JsonParser.parseString(new String(url.decode(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject claims = JsonParser.parseString(new String(url.decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] rs = url.decode(parts[2]);
            if (!"ES256".equals(header.get("alg").getAsString()) || rs.length != 64
                    || !issued.certificate.getSerialNumber().toString(16).equals(claims.get("sub").getAsString())) {
                return null;
            }
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(issued.certificate.getPublicKey());
            verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            return verifier.verify(derSignature(rs)) ? claims : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** r||s (32 bytes each) as the DER SEQUENCE of two INTEGERs that Signature verifies. */
    private static byte[] derSignature(byte[] rs) throws Exception {
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();
        v.add(new org.bouncycastle.asn1.ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rs, 0, 32))));
        v.add(new org.bouncycastle.asn1.ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rs, 32, 64))));
        return new org.bouncycastle.asn1.DERSequence(v).getEncoded();
    }

    private static KeyPair newKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** A certificate for subject's public key, signed by the issuer key (issuerCert null: self-signed). */
    private static X509Certificate sign(X500Name subject, KeyPair subjectKey, X509Certificate issuerCert, KeyPair issuerKey,
                                        int days, boolean isCa) throws Exception {
        long now = System.currentTimeMillis();
        X500Name issuer = issuerCert == null ? subject : X500Name.getInstance(issuerCert.getSubjectX500Principal().getEncoded());
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(128, RANDOM).setBit(127),
                new Date(now - 60_000L), new Date(now + days * 86_400_000L), subject, subjectKey.getPublic());
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(subjectKey.getPublic()));
        builder.addExtension(Extension.authorityKeyIdentifier, false, issuerCert == null
                ? utils.createAuthorityKeyIdentifier(subjectKey.getPublic())
                : utils.createAuthorityKeyIdentifier(issuerCert));
        if (isCa) {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey.getPrivate())));
    }

    static String pem(X509Certificate certificate) {
        try {
            StringWriter text = new StringWriter();
            try (PemWriter writer = new PemWriter(text)) {
                writer.writeObject(new PemObject("CERTIFICATE", certificate.getEncoded()));
            }
            return text.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] pemBody(String pem, String type) throws Exception {
        try (PemReader reader = new PemReader(new StringReader(String.valueOf(pem)))) {
            PemObject object = reader.readPemObject();
            if (object == null || !type.equals(object.getType())) {
                throw new IllegalArgumentException("not a " + type);
            }
            return object.getContent();
        }
    }

    /** The common name of a certificate's subject, e.g. "APPD-MO-alice". */
    public static String commonName(X509Certificate certificate) {
        X500Name name = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded());
        return IETFUtils.valueToString(name.getRDNs(BCStyle.CN)[0].getFirst().getValue());
    }
}
