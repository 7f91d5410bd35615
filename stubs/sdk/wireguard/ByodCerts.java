/*
 * Stand-in for the native engine's BYOD certificate helpers (see Wireguard): key, request and
 * PKCS#12 work done with Bouncy Castle.
 */
package wireguard;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

final class ByodCerts {
    /** The password of the PKCS#12 the app hands to the system installer: none. */
    static final char[] P12_PASSWORD = new char[0];

    private ByodCerts() {
    }

    static String createCsr(String commonName, String organization, String unit, String deviceId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keyPair = generator.generateKeyPair();
        X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, commonName);
        if (organization != null) {
            subject.addRDN(BCStyle.O, organization);
        }
        if (unit != null) {
            subject.addRDN(BCStyle.OU, unit);
        }
        if (deviceId != null && !deviceId.isEmpty()) {
            subject.addRDN(BCStyle.UID, deviceId);
        }
        PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(subject.build(), keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keyPair.getPrivate()));
        return pem("CERTIFICATE REQUEST", csr.getEncoded()) + "|" + pem("PRIVATE KEY", keyPair.getPrivate().getEncoded());
    }

    /**
     * Fields: PKCS#12 (Base64) | leaf serial (hex) | not before (ms) | not after (ms) | leaf
     * subject CN | issuer CN | authority key id (hex, "" when absent).
     */
    static String p12Fields(String privateKeyPem, String certChainPem) throws Exception {
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(pemBody(privateKeyPem)));
        List<X509Certificate> chain = new ArrayList<>();
        Collection<? extends Certificate> parsed = CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(certChainPem.getBytes(StandardCharsets.US_ASCII)));
        for (Certificate certificate : parsed) {
            chain.add((X509Certificate) certificate);
        }
        if (chain.isEmpty()) {
            throw new IllegalArgumentException("no certificate in the chain");
        }
        X509Certificate leaf = chain.get(0);
        if (!isPair(leaf, key)) {
            throw new IllegalArgumentException("the certificate is not for this key");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("byod", key, P12_PASSWORD, chain.toArray(new Certificate[0]));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, P12_PASSWORD);

        X509CertificateHolder holder = new X509CertificateHolder(leaf.getEncoded());
        AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.fromExtensions(holder.getExtensions());
        return String.join("|",
                Base64.getEncoder().encodeToString(out.toByteArray()),
                leaf.getSerialNumber().toString(16),
                String.valueOf(leaf.getNotBefore().getTime()),
                String.valueOf(leaf.getNotAfter().getTime()),
                commonName(holder.getSubject()),
                commonName(holder.getIssuer()),
                aki == null || aki.getKeyIdentifier() == null ? "" : new BigInteger(1, aki.getKeyIdentifier()).toString(16));
    }

    /** Whether the private key is the pair of the leaf's public key: signs and verifies a probe. */
    private static boolean isPair(X509Certificate leaf, PrivateKey key) throws Exception {
        byte[] probe = "byod-key-check".getBytes(StandardCharsets.US_ASCII);
        java.security.Signature signer = java.security.Signature.getInstance("SHA256withECDSA");
        signer.initSign(key);
        signer.update(probe);
        byte[] signature = signer.sign();
        java.security.Signature verifier = java.security.Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(leaf.getPublicKey());
        verifier.update(probe);
        return verifier.verify(signature);
    }

    private static String commonName(X500Name name) {
        org.bouncycastle.asn1.x500.RDN[] rdns = name.getRDNs(BCStyle.CN);
        return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    static String pem(String type, byte[] der) throws Exception {
        StringWriter text = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            writer.writeObject(new org.bouncycastle.util.io.pem.PemObject(type, der));
        }
        return text.toString();
    }

    static byte[] pemBody(String pem) {
        StringBuilder body = new StringBuilder();
        for (String line : pem.split("\r?\n")) {
            if (!line.startsWith("-----")) {
                body.append(line.trim());
            }
        }
        return Base64.getDecoder().decode(body.toString());
    }
}
