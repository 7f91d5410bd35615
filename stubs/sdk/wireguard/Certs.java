/*
 * Part of the stand-in for the WireGuard tunnel library (see Wireguard): the BYOD certificate
 * helpers, done for real with the JDK and BouncyCastle's ASN.1 classes.
 * - createCsr: a new EC P-256 key and a PKCS#10 request signed with it (SHA256withECDSA);
 *   "csrPem|privateKeyPem" (PKCS#8).
 * - createP12: the private key with the certificate chain the server issued, as a PKCS#12 with an
 *   empty password; seven "|"-separated fields: base64 PKCS#12, alias, subject, issuer, serial
 *   (hex), notBefore and notAfter (epoch ms) of the leaf certificate.
 */
package wireguard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

final class Certs {
    static final String P12_ALIAS = "byod";

    private Certs() {
    }

    static String createCsr(String commonName, String organization, String organizationalUnit,
                            String serialNumber) throws Exception {
        if (commonName == null || commonName.isEmpty()) {
            throw new IllegalArgumentException("common name is empty");
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keyPair = generator.generateKeyPair();

        X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, commonName);
        if (organizationalUnit != null && !organizationalUnit.isEmpty()) {
            subject.addRDN(BCStyle.OU, organizationalUnit);
        }
        if (organization != null && !organization.isEmpty()) {
            subject.addRDN(BCStyle.O, organization);
        }
        if (serialNumber != null && !serialNumber.isEmpty()) {
            subject.addRDN(BCStyle.SERIALNUMBER, serialNumber);
        }
        CertificationRequestInfo info = new CertificationRequestInfo(subject.build(),
                SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()), new DERSet());
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(info.getEncoded("DER"));
        CertificationRequest request = new CertificationRequest(info,
                new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256), new DERBitString(signature.sign()));
        return pem("CERTIFICATE REQUEST", request.getEncoded("DER")) + "|"
                + pem("PRIVATE KEY", keyPair.getPrivate().getEncoded());
    }

    static String createP12(String privateKeyPem, String certChain) throws Exception {
        if (privateKeyPem == null || privateKeyPem.isEmpty() || certChain == null || certChain.isEmpty()) {
            throw new IllegalArgumentException("private key or certificate chain is empty");
        }
        PrivateKey key = readPrivateKey(privateKeyPem);
        List<X509Certificate> chain = readChain(certChain);
        if (chain.isEmpty()) {
            throw new IllegalArgumentException("no certificate in the chain");
        }
        X509Certificate leaf = chain.get(0);
        // the key must belong to the leaf certificate
        String algorithm = key.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
        byte[] probe = "byod-key-check".getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance(algorithm);
        signer.initSign(key);
        signer.update(probe);
        byte[] sig = signer.sign();
        Signature verifier = Signature.getInstance(algorithm);
        verifier.initVerify(leaf.getPublicKey());
        verifier.update(probe);
        if (!verifier.verify(sig)) {
            throw new IllegalArgumentException("private key does not match the certificate");
        }

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry(P12_ALIAS, key, new char[0], chain.toArray(new Certificate[0]));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, new char[0]);
        return String.join("|",
                Base64.getEncoder().encodeToString(out.toByteArray()),
                P12_ALIAS,
                field(leaf.getSubjectX500Principal().getName()),
                field(leaf.getIssuerX500Principal().getName()),
                leaf.getSerialNumber().toString(16),
                String.valueOf(leaf.getNotBefore().getTime()),
                String.valueOf(leaf.getNotAfter().getTime()));
    }

    private static PrivateKey readPrivateKey(String pem) throws Exception {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(pemBody(pem));
        try {
            return KeyFactory.getInstance("EC").generatePrivate(spec);
        } catch (Exception notEc) {
            return KeyFactory.getInstance("RSA").generatePrivate(spec);
        }
    }

    /** PEM certificates one after another, or one base64 DER certificate. */
    private static List<X509Certificate> readChain(String text) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        byte[] bytes = text.contains("-----BEGIN") ? text.getBytes(StandardCharsets.US_ASCII) : pemBody(text);
        List<X509Certificate> chain = new ArrayList<>();
        for (Certificate certificate : factory.generateCertificates(new ByteArrayInputStream(bytes))) {
            chain.add((X509Certificate) certificate);
        }
        return chain;
    }

    private static byte[] pemBody(String pem) {
        String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.getDecoder().decode(body);
    }

    private static String pem(String type, byte[] der) {
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
        return "-----BEGIN " + type + "-----\n" + body + "\n-----END " + type + "-----\n";
    }

    private static String field(String value) {
        return value.replace('|', '/');
    }
}
